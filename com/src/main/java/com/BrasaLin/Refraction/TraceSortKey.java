package com.BrasaLin.Refraction;

class TraceSortKey implements Comparable<TraceSortKey> {
    public int traceIndex;
    public int inline;
    public int crossline;
    public int offset;
    public int sortIndex;

    /**
     * Instantiates a new trace sort key.
     *
     * @param traceIndex the trace index
     * @param inline     the inline
     * @param crossline  the crossline
     * @param offset     the offset
     * @param sortIndex  the sort index
     */
    public TraceSortKey(int traceIndex, int inline, int crossline, int offset, int sortIndex) {
        this.traceIndex = traceIndex;
        this.inline = inline;
        this.crossline = crossline;
        this.offset = offset;
        this.sortIndex = sortIndex;
    }

    @Override
    public int compareTo(TraceSortKey other) {
        // Compare by inline first, then crossline, then offset
        int cmp = Integer.compare(this.inline, other.inline);
        if (cmp != 0) return cmp;

        cmp = Integer.compare(this.crossline, other.crossline);
        if (cmp != 0) return cmp;

        return Integer.compare(this.offset, other.offset);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TraceSortKey)) return false;
        TraceSortKey other = (TraceSortKey) obj;
        return this.inline == other.inline && this.crossline == other.crossline && this.offset == other.offset;
    }

    @Override
    public int hashCode() {
        return inline * 100000 + crossline * 100 + offset;
    }
}
