package playback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

/** Stand-in for the DraraTix ad SDK's player fragment (an ad network, not rebuilt): a VideoView playing the video's address. */
public class VideoPlayerFragment extends Fragment {
    private final String url;

    public VideoPlayerFragment(String url) {
        this.url = url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        VideoView video = new VideoView(inflater.getContext());
        video.setVideoPath(url);
        video.start();
        return video;
    }
}
