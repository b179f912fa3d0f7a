package playback;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;

/** Stand-in for the DraraTix ad SDK's player fragment factory (an ad network, not rebuilt): makes the player with its video address. */
public class VideoPlayerFragmentFactory extends FragmentFactory {
    private final String url;

    public VideoPlayerFragmentFactory(String url) {
        this.url = url;
    }

    @Override
    public Fragment instantiate(ClassLoader classLoader, String className) {
        if (className.equals(VideoPlayerFragment.class.getName())) return new VideoPlayerFragment(url);
        return super.instantiate(classLoader, className);
    }
}
