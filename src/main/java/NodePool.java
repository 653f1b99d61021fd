/**
 * Pairs a RangeList with an int index and has no behavior of its own.
 */
public final class NodePool {

	public RangeList data;
	public int index;
}
