package app.task;

/** Listens for either outcome of a task. */
interface CompletionListener extends OnSuccessListener<Object>, OnFailureListener {
}
