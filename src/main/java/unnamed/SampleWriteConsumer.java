/*
 * Serves two roles chosen by constructor. Built with a CueSampleWriter, it acts as a
 * ValueConsumer: it encodes timed cues to bytes, writes them as sample data to the writer's
 * output, then writes the sample's metadata with a computed time. Built with a caller-chosen kind,
 * it acts as a ListenerEvent that adds its offset and size to per-session running totals in a
 * playback stats tracker. Kind 0 selects the tracker types, and every other kind selects the
 * legacy ones.
 */
package unnamed;

import java.util.HashMap;

public final class SampleWriteConsumer implements ValueConsumer, ListenerEvent, EventSink {
    public final int kind;
    public final Object source;
    public final long offset;
    public final int size;

    /**
     * Fixes kind at 2 for the accept path; offset is the base time shift added to cue start times.
     */
    public SampleWriteConsumer(CueSampleWriter writer, long offset, int size) {
        this.kind = 2;
        this.source = writer;
        this.offset = offset;
        this.size = size;
    }

    @Override // unnamed.ValueConsumer
    public void accept(Object metadata) {
        CueSampleWriter writer = (CueSampleWriter) this.source;
        TimedCues timedCues = (TimedCues) metadata;

        // The writer must already have a format, since it is read again below to pick the time
        // shift.
        Checks.checkNotNull(writer.currentFormat);
        byte[] encodedCues = CueEncoder.encode(timedCues.cues, timedCues.durationUs);

        ParsableBytes buffer = writer.buffer;
        buffer.getClass();
        // The writer's shared buffer is reset over the new bytes before writeData reads
        // encodedCues.length bytes from it.
        buffer.reset(encodedCues.length, encodedCues);

        SampleOutput output = writer.output;
        output.writeData(buffer, encodedCues.length, 0);

        long targetTime;
        long startTimeUs = timedCues.startTimeUs;

        // -9223372036854775807 equals Long.MIN_VALUE + 1 and marks a start time that is not set.
        boolean isUnset = startTimeUs == -9223372036854775807L;
        androidx.media3.common.b format = writer.currentFormat;
        long baseOffset = this.offset;

        // Shift by the format's offset when it has one, otherwise by the base offset.
        if (isUnset) {
            // With no start time, format.r must be Long.MAX_VALUE or checkState fails, and the
            // sample time is the base offset alone.
            Checks.checkState(format.r == Long.MAX_VALUE);
            targetTime = baseOffset;
        } else {
            long formatOffset = format.r;
            // With start 1000000 and offset 500, format.r of Long.MAX_VALUE gives 1000500, while
            // format.r of 2000 gives 1002000.
            targetTime = (formatOffset == Long.MAX_VALUE) ? startTimeUs + baseOffset : startTimeUs + formatOffset;
        }

        int metadataSize = this.size;
        int dataSize = encodedCues.length;
        // The data size must match the byte count just passed to writeData, so both use
        // encodedCues.length.
        output.writeMetadata(targetTime, metadataSize, dataSize, 0, null);
    }

    @Override // unnamed.ListenerEvent
    public void invoke(Object listener) {
        // In this path offset is added as a duration total and size as a size total for the
        // session.
        int eventKind = this.kind;
        long duration = this.offset;
        int eventSize = this.size;
        Object eventSource = this.source;
        switch (eventKind) {
            case 0:
                PlaybackEventInfo eventInfo = (PlaybackEventInfo) eventSource;
                PlaybackStatsTracker tracker = (PlaybackStatsTracker) listener;
                HashMap<String, Long> sizes = tracker.sizesBySession;
                HashMap<String, Long> durations = tracker.durationsBySession;
                MediaPeriodKey periodId = eventInfo.periodId;
                // Events without a period id change neither map.
                if (periodId != null) {
                    String sessionId = tracker.sessionManager.getSessionId(eventInfo.timeline, periodId);
                    Long previousDuration = durations.get(sessionId);
                    Long previousSize = sizes.get(sessionId);
                    // A session seen for the first time starts from 0, so a previous total of 300
                    // plus a duration of 200 is stored as 500.
                    long durationTotal = previousDuration != null ? previousDuration.longValue() : 0L;
                    durations.put(sessionId, durationTotal + duration);
                    long sizeTotal = previousSize != null ? previousSize.longValue() : 0L;
                    sizes.put(sessionId, sizeTotal + eventSize);
                }
                break;
            // Every kind other than 0 uses the legacy event and tracker types, and a source or
            // listener of another type throws ClassCastException.
            default:
                LegacyPlaybackEventInfo eventInfo2 = (LegacyPlaybackEventInfo) eventSource;
                LegacyPlaybackStatsTracker tracker2 = (LegacyPlaybackStatsTracker) listener;
                HashMap<String, Long> sizes2 = tracker2.sizesBySession;
                HashMap<String, Long> durations2 = tracker2.durationsBySession;
                LegacyMediaPeriodKey periodId2 = eventInfo2.periodId;
                if (periodId2 != null) {
                    String sessionId2 = tracker2.sessionManager.getSessionId(eventInfo2.timeline, periodId2);
                    Long previousDuration2 = durations2.get(sessionId2);
                    Long previousSize2 = sizes2.get(sessionId2);
                    long durationTotal2 = previousDuration2 != null ? previousDuration2.longValue() : 0L;
                    durations2.put(sessionId2, durationTotal2 + duration);
                    long sizeTotal2 = previousSize2 != null ? previousSize2.longValue() : 0L;
                    sizes2.put(sessionId2, sizeTotal2 + eventSize);
                }
                break;
        }
    }

    /**
     * The caller chooses kind here, which selects the branch that invoke takes.
     */
    public SampleWriteConsumer(Object source, int size, long offset, long extra, int kind) {
        this.kind = kind;
        this.source = source;
        this.size = size;
        this.offset = offset;
    }
}
