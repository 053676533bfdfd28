package core;

/** The listener a ReceiverRegistry is built with; its subclass decides what it is told. */
public interface ChangeListener {
}
