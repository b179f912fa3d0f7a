package unnamed;

import android.media.AudioAttributes;

/** Stand-in for androidx's obfuscated audio attributes helper, over the framework builder. */
public final class AudioAttributesHelper {
    private AudioAttributesHelper() {
    }

    public static AudioAttributes.Builder create() {
        return new AudioAttributes.Builder();
    }

    public static AudioAttributes.Builder setUsage(AudioAttributes.Builder builder, int usage) {
        return builder.setUsage(usage);
    }

    public static AudioAttributes.Builder setContentType(AudioAttributes.Builder builder, int contentType) {
        return builder.setContentType(contentType);
    }

    public static AudioAttributes build(AudioAttributes.Builder builder) {
        return builder.build();
    }
}
