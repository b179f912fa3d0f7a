package unnamed;

/** Stand-in for Play services' obfuscated buffer iterator. */
public class BufferIterator {
    private final ItemBuffer buffer;
    private int next;

    public BufferIterator(ItemBuffer buffer) {
        this.buffer = buffer;
    }

    public boolean hasNext() {
        return next < buffer.items.size();
    }

    /**
     * Past the end this stub throws IndexOutOfBoundsException from the list, where Play services'
     * DataBufferIterator throws NoSuchElementException.
     */
    public Object next() {
        return buffer.items.get(next++);
    }
}
