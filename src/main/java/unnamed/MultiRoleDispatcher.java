package unnamed;

import android.adservices.measurement.MeasurementManager;
import android.media.MediaCodecInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import com.google.firebase.messaging.reporting.MessagingClientEventExtension;

/**
 * One class implements several single-method interfaces, and type selects the behaviour in the
 * methods that switch on it. Methods without a switch ignore type.
 */
public final class MultiRoleDispatcher implements FramePredicate, ValueFunction, RankingFunction, ExtractorSupplier, BundleDecoder, BundleCreator, ObjectProvider {
    public final int type;

    public MultiRoleDispatcher(int type) {
        this.type = type;
    }

    public static Class measurementManagerClass() {
        return MeasurementManager.class;
    }

    public static MeasurementManager asMeasurementManager(Object value) {
        return (MeasurementManager) value;
    }

    public static MediaCodecInfo.VideoCapabilities.PerformancePoint asPerformancePoint(Object value) {
        return (MediaCodecInfo.VideoCapabilities.PerformancePoint) value;
    }

    /**
     * Always throws, and the message carries both the index and the value.
     */
    public static void throwNullSourceField(int index, Object value) {
        throw new IllegalStateException("Source subfield " + index + " is present but null: " + value);
    }

    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams layoutParams, int mode) {
        layoutParams.layoutInDisplayCutoutMode = mode;
    }

    public static void throwIllegalState(String message, Throwable cause) {
        throw new IllegalStateException(message, cause);
    }

    public static void throwIllegalArgument(Throwable cause) {
        throw new IllegalArgumentException(cause);
    }

    public static void throwRuntime(String message, Throwable cause) {
        throw new RuntimeException(message, cause);
    }

    public static void throwIllegalArgumentWithContext(Object value, String prefix) {
        throw new IllegalArgumentException(prefix + value);
    }

    public static void throwIndexedMessage(int index, String prefix) {
        throw new IllegalStateException(prefix + index);
    }

    public static void throwWithValue(Object value, String prefix) {
        throw new IllegalStateException(prefix + value);
    }

    /**
     * The message is prefix, first and second joined with no separator.
     */
    public static void throwWithValues(Object first, String prefix, Object second) {
        throw new IllegalStateException(prefix + first + second);
    }

    public static void throwWithMessage(Object value, String prefix) {
        throw new IllegalStateException(prefix + value);
    }

    @Override // unnamed.FramePredicate
    public boolean matches(int majorVersion, int id0, int id1, int id2, int id3) {
        // Type 16 and every other type apply the same test. When majorVersion is 2, the fourth id
        // is not compared.
        switch (this.type) {
            case 16:
                if ((id0 == 67 && id1 == 79 && id2 == 77 && (id3 == 77 || majorVersion == 2)) || (id0 == 77 && id1 == 76 && id2 == 76 && (id3 == 84 || majorVersion == 2))) {
                    return true;
                }
                return false;
            default:
                if ((id0 == 67 && id1 == 79 && id2 == 77 && (id3 == 77 || majorVersion == 2)) || (id0 == 77 && id1 == 76 && id2 == 76 && (id3 == 84 || majorVersion == 2))) {
                    return true;
                }
                return false;
        }
    }

    @Override // unnamed.ValueFunction
    public Object apply(Object value) {
        return ((MessagingClientEventExtension) value).toByteArray();
    }

    /**
     * Types 5 and 6 score 1 for names starting with OMX.google or c2.android, -1 for
     * OMX.MTK.AUDIO.DECODER.RAW below API 26, and 0 otherwise. Types 7 and the rest score 1 only
     * for OMX.google.
     */
    @Override // unnamed.RankingFunction
    public int score(Object codec) {
        boolean isGoogleCodec;
        int kind = this.type;
        int result = 1;
        if (kind != 7) {
            if (kind != 6) {
                if (kind != 5) {
                    // Any type other than 5, 6 or 7 casts to LegacyCodecInfo, so a CodecInfo
                    // argument throws ClassCastException.
                    isGoogleCodec = ((LegacyCodecInfo) codec).name.startsWith("OMX.google");
                } else {
                    String name = ((CodecInfo) codec).name;
                    if (!name.startsWith("OMX.google") && !name.startsWith("c2.android")) {
                        // The -1 score applies only below API 26. From API 26 on, this decoder
                        // scores 0 like any other non-matching name.
                        if (PlatformInfo.sdkInt < 26 && name.equals("OMX.MTK.AUDIO.DECODER.RAW")) {
                            result = -1;
                        } else {
                            result = 0;
                        }
                    }
                    return result;
                }
            } else {
                String legacyName = ((LegacyCodecInfo) codec).name;
                if (!legacyName.startsWith("OMX.google") && !legacyName.startsWith("c2.android")) {
                    if (LegacyPlatformInfo.sdkInt < 26 && legacyName.equals("OMX.MTK.AUDIO.DECODER.RAW")) {
                        result = -1;
                    } else {
                        result = 0;
                    }
                }
                return result;
            }
        } else {
            isGoogleCodec = ((CodecInfo) codec).name.startsWith("OMX.google");
        }
        return isGoogleCodec ? 1 : 0;
    }

    @Override // unnamed.ExtractorSupplier
    public StreamExtractor[] createExtractors() {
        // Each call builds new extractor instances. Type 18 gets a TaggedStreamExtractor, type 20
        // a plain one, and every other type the fallback.
        switch (this.type) {
            case 18:
                return new StreamExtractor[]{new TaggedStreamExtractor(SharedConstants.extractorOption, 16)};
            case 20:
                return new StreamExtractor[]{new PlainStreamExtractor()};
            default:
                return new StreamExtractor[]{new FallbackStreamExtractor()};
        }
    }

    /**
     * Rebuilds a value from a Bundle, with type selecting the target class. Absent fields mostly
     * fall back to defaults or constants rather than failing.
     */
    @Override // unnamed.BundleDecoder
    public BundleValue fromBundle(Bundle bundle) {
        int kind = this.type;
        switch (kind) {
            case 9:
                // A missing id becomes the empty string.
                String id = bundle.getString(MediaEntry.FIELD_ID, "");
                id.getClass();
                Bundle liveBundle = bundle.getBundle(MediaEntry.FIELD_LIVE_SETTINGS);
                // Each absent nested bundle falls back to an unset or empty constant, so the entry
                // gets no null parts from these four fields.
                LiveSettings liveSettings = liveBundle == null ? LiveSettings.UNSET : (LiveSettings) LiveSettings.CREATOR.fromBundle(liveBundle);
                Bundle detailsBundle = bundle.getBundle(MediaEntry.FIELD_DETAILS);
                MediaDetails details = detailsBundle == null ? MediaDetails.EMPTY : (MediaDetails) MediaDetails.CREATOR.fromBundle(detailsBundle);
                Bundle clipBundle = bundle.getBundle(MediaEntry.FIELD_CLIP_RANGE);
                ClipRangeProperties clipRange = clipBundle == null ? ClipRangeProperties.UNSET : (ClipRangeProperties) ClipRange.CREATOR.fromBundle(clipBundle);
                Bundle requestBundle = bundle.getBundle(MediaEntry.FIELD_REQUEST);
                RequestSettings request = requestBundle == null ? RequestSettings.EMPTY : (RequestSettings) RequestSettings.CREATOR.fromBundle(requestBundle);
                return new MediaEntry(id, clipRange, null, liveSettings, details, request);
            case 10:
                ClipRangeBuilder clipBuilder = new ClipRangeBuilder();
                ClipRange defaults = ClipRange.UNSET;
                long startMs = bundle.getLong(ClipRange.FIELD_START_MS, defaults.startMs);
                // A start below 0 fails checkArgument.
                SupportUtils.checkArgument(startMs >= 0);
                clipBuilder.startMs = startMs;
                long endMs = bundle.getLong(ClipRange.FIELD_END_MS, defaults.endMs);
                // An end must be 0 or more, or exactly Long.MIN_VALUE.
                SupportUtils.checkArgument(endMs == Long.MIN_VALUE || endMs >= 0);
                clipBuilder.endMs = endMs;
                clipBuilder.relativeToLive = bundle.getBoolean(ClipRange.FIELD_RELATIVE_TO_LIVE, defaults.relativeToLive);
                clipBuilder.relativeToDefault = bundle.getBoolean(ClipRange.FIELD_RELATIVE_TO_DEFAULT, defaults.relativeToDefault);
                clipBuilder.startsAtKeyFrame = bundle.getBoolean(ClipRange.FIELD_STARTS_AT_KEY_FRAME, defaults.startsAtKeyFrame);
                return new ClipRangeProperties(clipBuilder);
            case 11:
                // Absent offsets default to Long.MIN_VALUE + 1 and absent speeds to
                // -Float.MAX_VALUE. No range check is made on stored values.
                return new LiveSettings(bundle.getLong(LiveSettings.FIELD_TARGET_OFFSET_MS, -9223372036854775807L), bundle.getLong(LiveSettings.FIELD_MIN_OFFSET_MS, -9223372036854775807L), bundle.getLong(LiveSettings.FIELD_MAX_OFFSET_MS, -9223372036854775807L), bundle.getFloat(LiveSettings.FIELD_MIN_SPEED, -3.4028235E38f), bundle.getFloat(LiveSettings.FIELD_MAX_SPEED, -3.4028235E38f));
            case 12:
                ValueHolder holder = new ValueHolder(17);
                // Each request field stays null when its key is absent.
                holder.uri = (Uri) bundle.getParcelable(RequestSettings.FIELD_URI);
                holder.query = bundle.getString(RequestSettings.FIELD_QUERY);
                holder.extras = bundle.getBundle(RequestSettings.FIELD_EXTRAS);
                return new RequestSettings(holder);
            case 13:
                MediaDetailsBuilder detailsBuilder = new MediaDetailsBuilder();
                detailsBuilder.title = bundle.getCharSequence(MediaDetails.FIELD_TITLE);
                detailsBuilder.artist = bundle.getCharSequence(MediaDetails.FIELD_ARTIST);
                detailsBuilder.albumTitle = bundle.getCharSequence(MediaDetails.FIELD_ALBUM_TITLE);
                detailsBuilder.albumArtist = bundle.getCharSequence(MediaDetails.FIELD_ALBUM_ARTIST);
                detailsBuilder.displayTitle = bundle.getCharSequence(MediaDetails.FIELD_DISPLAY_TITLE);
                detailsBuilder.subtitle = bundle.getCharSequence(MediaDetails.FIELD_SUBTITLE);
                detailsBuilder.description = bundle.getCharSequence(MediaDetails.FIELD_DESCRIPTION);
                byte[] byteArray = bundle.getByteArray(MediaDetails.FIELD_ARTWORK_DATA);
                String artworkTypeKey = MediaDetails.FIELD_ARTWORK_DATA_TYPE;
                // containsKey decides presence because getInt returns 0 for a missing key, which
                // could not be told apart from a stored 0.
                Integer artworkType = bundle.containsKey(artworkTypeKey) ? Integer.valueOf(bundle.getInt(artworkTypeKey)) : null;
                // The artwork bytes are cloned so the builder never shares the Bundle's array.
                detailsBuilder.artworkData = byteArray == null ? null : (byte[]) byteArray.clone();
                detailsBuilder.artworkDataType = artworkType;
                detailsBuilder.artworkUri = (Uri) bundle.getParcelable(MediaDetails.FIELD_ARTWORK_URI);
                detailsBuilder.writer = bundle.getCharSequence(MediaDetails.FIELD_WRITER);
                detailsBuilder.composer = bundle.getCharSequence(MediaDetails.FIELD_COMPOSER);
                detailsBuilder.conductor = bundle.getCharSequence(MediaDetails.FIELD_CONDUCTOR);
                detailsBuilder.genre = bundle.getCharSequence(MediaDetails.FIELD_GENRE);
                detailsBuilder.compilation = bundle.getCharSequence(MediaDetails.FIELD_COMPILATION);
                detailsBuilder.station = bundle.getCharSequence(MediaDetails.FIELD_STATION);
                detailsBuilder.extras = bundle.getBundle(MediaDetails.FIELD_EXTRAS);
                String userRatingKey = MediaDetails.FIELD_USER_RATING;
                if (bundle.containsKey(userRatingKey)) {
                    Bundle userRatingBundle = bundle.getBundle(userRatingKey);
                    // A rating key mapped to null leaves that rating unset.
                    if (userRatingBundle != null) {
                        detailsBuilder.userRating = (RatingValue) RatingValue.CREATOR.fromBundle(userRatingBundle);
                    }
                }
                String overallRatingKey = MediaDetails.FIELD_OVERALL_RATING;
                if (bundle.containsKey(overallRatingKey)) {
                    Bundle overallRatingBundle = bundle.getBundle(overallRatingKey);
                    if (overallRatingBundle != null) {
                        detailsBuilder.overallRating = (RatingValue) RatingValue.CREATOR.fromBundle(overallRatingBundle);
                    }
                }
                // Numeric and boolean fields are set only when their key is present, so absent
                // ones keep the builder's defaults.
                String trackNumberKey = MediaDetails.FIELD_TRACK_NUMBER;
                if (bundle.containsKey(trackNumberKey)) {
                    detailsBuilder.trackNumber = bundle.getInt(trackNumberKey);
                }
                String totalTrackCountKey = MediaDetails.FIELD_TOTAL_TRACK_COUNT;
                if (bundle.containsKey(totalTrackCountKey)) {
                    detailsBuilder.totalTrackCount = bundle.getInt(totalTrackCountKey);
                }
                String folderTypeKey = MediaDetails.FIELD_FOLDER_TYPE;
                if (bundle.containsKey(folderTypeKey)) {
                    detailsBuilder.folderType = bundle.getInt(folderTypeKey);
                }
                String browsableKey = MediaDetails.FIELD_IS_BROWSABLE;
                if (bundle.containsKey(browsableKey)) {
                    detailsBuilder.isBrowsable = bundle.getBoolean(browsableKey);
                }
                String playableKey = MediaDetails.FIELD_IS_PLAYABLE;
                if (bundle.containsKey(playableKey)) {
                    detailsBuilder.isPlayable = bundle.getBoolean(playableKey);
                }
                String recordingYearKey = MediaDetails.FIELD_RECORDING_YEAR;
                if (bundle.containsKey(recordingYearKey)) {
                    detailsBuilder.recordingYear = bundle.getInt(recordingYearKey);
                }
                String recordingMonthKey = MediaDetails.FIELD_RECORDING_MONTH;
                if (bundle.containsKey(recordingMonthKey)) {
                    detailsBuilder.recordingMonth = bundle.getInt(recordingMonthKey);
                }
                String recordingDayKey = MediaDetails.FIELD_RECORDING_DAY;
                if (bundle.containsKey(recordingDayKey)) {
                    detailsBuilder.recordingDay = bundle.getInt(recordingDayKey);
                }
                String releaseYearKey = MediaDetails.FIELD_RELEASE_YEAR;
                if (bundle.containsKey(releaseYearKey)) {
                    detailsBuilder.releaseYear = bundle.getInt(releaseYearKey);
                }
                String releaseMonthKey = MediaDetails.FIELD_RELEASE_MONTH;
                if (bundle.containsKey(releaseMonthKey)) {
                    detailsBuilder.releaseMonth = bundle.getInt(releaseMonthKey);
                }
                String releaseDayKey = MediaDetails.FIELD_RELEASE_DAY;
                if (bundle.containsKey(releaseDayKey)) {
                    detailsBuilder.releaseDay = bundle.getInt(releaseDayKey);
                }
                String discNumberKey = MediaDetails.FIELD_DISC_NUMBER;
                if (bundle.containsKey(discNumberKey)) {
                    detailsBuilder.discNumber = bundle.getInt(discNumberKey);
                }
                String totalDiscCountKey = MediaDetails.FIELD_TOTAL_DISC_COUNT;
                if (bundle.containsKey(totalDiscCountKey)) {
                    detailsBuilder.totalDiscCount = bundle.getInt(totalDiscCountKey);
                }
                String mediaTypeKey = MediaDetails.FIELD_MEDIA_TYPE;
                if (bundle.containsKey(mediaTypeKey)) {
                    detailsBuilder.mediaType = bundle.getInt(mediaTypeKey);
                }
                return new MediaDetails(detailsBuilder);
            // Any type other than 9 to 13 and 23 decodes a rating by its stored type: 0 heart, 1
            // percent, 2 star, 3 thumb.
            default:
                RatingValue rating = null;
                // A missing type reads as -1 and goes, like any other unknown value, to
                // ArgumentErrors.raise with the value in the message. rating is non-null only for
                // types 0 to 3.
                int ratingType = bundle.getInt(RatingValue.FIELD_RATING_TYPE, -1);
                if (ratingType != 0) {
                    if (ratingType != 1) {
                        if (ratingType != 2) {
                            if (ratingType == 3) {
                                rating = (RatingValue) ThumbRatingValue.CREATOR.fromBundle(bundle);
                            } else {
                                ArgumentErrors.raise(Texts.appendInt(ratingType, "Unknown RatingType: "));
                            }
                        } else {
                            rating = (RatingValue) StarRatingValue.CREATOR.fromBundle(bundle);
                        }
                    } else {
                        rating = (RatingValue) PercentRatingValue.CREATOR.fromBundle(bundle);
                    }
                } else {
                    rating = (RatingValue) HeartRatingValue.CREATOR.fromBundle(bundle);
                }
                return rating;
            // Case 23 is still reachable after default, because Java matches every case label
            // before falling back to default.
            case 23:
                // The stored rating type must be 1, or checkArgument fails.
                SupportUtils.checkArgument(bundle.getInt(RatingValue.FIELD_RATING_TYPE, -1) == 1);
                float percent = bundle.getFloat(PercentRatingValue.FIELD_PERCENT, -1.0f);
                // -1.0, which is also the default for a missing percent, selects the no-argument
                // constructor.
                if (percent == -1.0f) {
                    return new PercentRatingValue();
                }
                return new PercentRatingValue(percent);
        }
    }
}
