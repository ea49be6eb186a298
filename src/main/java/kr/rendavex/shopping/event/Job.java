package kr.rendavex.shopping.event;

/**
 * A unit of work whose body runs when execute is called; subclasses supply it.
 */
public abstract class Job {
    public abstract void execute();
}
