/*
 * Rebuilds Ogg packets from pages. readPacket walks the current page's lacing values, appends each
 * packet's bytes to packetBuffer, and reads the next page header when the segments run out.
 * readLacingSum measures one packet's span on a page and reports through segmentsRead how many
 * segments it used, and readPacket adds that count to segmentIndex. A packet whose last lace is
 * 255 carries on to the next page, so its bytes are appended until a shorter lace ends it.
 */
package billing;

import java.io.EOFException;
import java.io.IOException;

import buffer.ParsableBytes;
import input.SourceInput;
import ogg.PageHeader;

public final class OggPacketReader {

    public ParsableBytes packetBuffer;

    public PageHeader pageHeader;

    /**
     * Count of segments used by the last readLacingSum call.
     */
    public int segmentsRead;

    /**
     * Next segment to read on the current page; a negative value makes readPacket read a new page
     * first.
     */
    public int segmentIndex;

    /**
     * Set once the buffered packet is whole; the next readPacket call clears both the flag and the
     * buffer.
     */
    public boolean packetComplete;

    /**
     * Sums lace values from startSegment until one below 255 or the page's last segment, leaving
     * segmentsRead as the number of segments used. Laces 255, 255, 10 give 520 with segmentsRead 3.
     */
    public final int readLacingSum(int startSegment) {
        this.segmentsRead = 0;
        int total = 0;
        while (true) {
            int offset = this.segmentsRead;
            if (startSegment + offset < this.pageHeader.segmentCount) {
                int[] laceValues = this.pageHeader.laceValues;
                this.segmentsRead = offset + 1;
                int lace = laceValues[startSegment + offset];
                total += lace;
                if (lace != 255) {
                    return total;
                }
            } else {
                return total;
            }
        }
    }

    /**
     * Returns true with one whole packet in packetBuffer from 0 to its limit, or false at end of
     * input, leaving any partial bytes in the buffer. Example: laces 255, 255, 10, 30 give a
     * 520-byte packet and segmentIndex 3; the next call reads the 30-byte packet and sets
     * segmentIndex to -1.
     */
    public final boolean readPacket(SourceInput input) throws IOException {
        if (this.packetComplete) {
            this.packetComplete = false;
            this.packetBuffer.reset(0);
        }
        while (!this.packetComplete) {
            int segment = this.segmentIndex;
            PageHeader header = this.pageHeader;
            if (segment < 0) {
                if (!header.skipToNextPage(input, -1L)) {
                    return false;
                }
                if (!header.populate(input, true)) {
                    return false;
                }
                // Header bytes and any skipped leftover segments are passed over in one skipFully
                // call, and reading then starts after them.
                int skipBytes = header.headerSize;
                int firstSegment = 0;
                // A continued packet with nothing buffered: skip its leftover segments.
                if ((header.flags & 1) == 1 && this.packetBuffer.limit == 0) {
                    skipBytes += readLacingSum(0);
                    firstSegment = this.segmentsRead;
                }
                try {
                    input.skipFully(skipBytes);
                } catch (EOFException unused) {
                    return false;
                }
                this.segmentIndex = firstSegment;
            }
            int packetSize = readLacingSum(this.segmentIndex);
            int nextSegment = this.segmentIndex + this.segmentsRead;
            // A zero sum, from a lone 0 lace, adds nothing and leaves the packet incomplete, so
            // the loop moves on to the next segment.
            if (packetSize > 0) {
                ParsableBytes target = this.packetBuffer;
                target.ensureCapacity(target.limit + packetSize);
                try {
                    input.readFully(target.data, target.limit, packetSize);
                } catch (EOFException unused) {
                    return false;
                }
                target.setLimit(target.limit + packetSize);
                boolean complete = true;
                // A final lace of 255 means the packet goes on past this page's last segment.
                if (header.laceValues[nextSegment - 1] == 255) {
                    complete = false;
                }
                this.packetComplete = complete;
            }
            if (nextSegment == header.segmentCount) {
                nextSegment = -1;
            }
            this.segmentIndex = nextSegment;
        }
        return true;
    }
}
