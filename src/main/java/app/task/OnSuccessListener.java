package app.task;

/** Called with the result when a task succeeds. */
public interface OnSuccessListener<ResultT> {
  void onSuccess(ResultT result);
}
