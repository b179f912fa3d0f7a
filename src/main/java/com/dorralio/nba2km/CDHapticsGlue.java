/*
 * Plays one-shot vibration waveforms for a host activity. onCreate must run first, since both
 * public vibration methods reach the system vibrator through the stored activity's application
 * context and throw a NullPointerException while it is null. Both return false instead of
 * vibrating when no vibrator is found. HapticEvent and HapticPattern hold duration, intensity and
 * sharpness values grouped under a pattern name.
 */
package com.dorralio.nba2km;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CDHapticsGlue {
    private static final String TAG = "CDHapticsGlue:";
	private static final boolean DEBUG = false;

	//////////////////////////////////////////////
	protected Map<Integer,HapticPattern> mHapticPatternsMap = new HashMap<Integer,HapticPattern>();

    //////////////////////////////////////////////
	public class HapticEvent {
        private int duration;

        private int intensity;
        private int sharpness;

        public HapticEvent(int duration, int intensity, int sharpness) {
            this.duration = duration;
            this.intensity = intensity;
            this.sharpness = sharpness;
        }

        // Getters
        public int getDuration() {
            return duration;
        }

        public int getIntensity() {
            return intensity;
        }

        public int getSharpness() {
            return sharpness;
        }
    }
    //////////////////////////////////////////////
	public class HapticPattern {

		private String name;
		private List<HapticEvent> events;

        public HapticPattern(String name, List<HapticEvent> events) {
			this.name = name;
			this.events = events;
        }

        public List<HapticEvent> getEvents() {
			return this.events;
        }

    public String getName() {
			return this.name;
        }
    }
    //////////////////////////////////////////////

	protected Activity mActivity = null;

	/**
	 * From API level 31 (S) the default vibrator comes from VibratorManager; older levels use the
	 * VIBRATOR_SERVICE lookup.
	 */
	private Vibrator GetVibrator()
	{
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            VibratorManager vibratorManager =
                    (VibratorManager) mActivity.getApplicationContext()
                            .getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
							return vibratorManager.getDefaultVibrator();
		}
		else
		{
			return deprecatedGetVibrator();
		}
	}

	@Deprecated
    private Vibrator deprecatedGetVibrator()
	{
		return (Vibrator) mActivity.getApplicationContext()
					.getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Deprecated
    private void deprecatedVibrateOnce(Vibrator vibrator)
	{
		// Fixed 100-millisecond pulse.
		vibrator.vibrate(100L);
	}

    public void onCreate(Activity activity) {
		this.mActivity = activity;
    }

	public boolean supportsVibration()
	{
		Vibrator vibrator = GetVibrator();
		if (vibrator == null)
		{
			return false;
		}

		if (vibrator.hasVibrator()) {
			return true;
			} else {
			return false;
		}
	}

	/**
	 * Returns true once the waveform is handed to the vibrator.
	 */
	public boolean vibrateDevice(int sizeIn, int[] patternIn, int[] amplitudeIn)
	{
		//guard
		if (sizeIn <= 0 || patternIn == null || amplitudeIn == null)
		{
			return false;
		}

		Vibrator vibrator = GetVibrator();
		if (vibrator == null)
		{
			return false;
		}

		if (!vibrator.hasVibrator())
		{
			return false;
		}

        // need to convert here to longs
		long[] fusedPatternLong = new long[sizeIn];
		int[] fusedAmplitudes = new int[sizeIn];

		for (int ix = 0; ix < sizeIn; ix++){
			fusedPatternLong[ix] = patternIn[ix];

			fusedAmplitudes[ix] = amplitudeIn[ix];
		}

        // Each millisecond timing pairs with the same-index amplitude (0 off, up to 255), and
        // repeat -1 plays once; pattern {100, 50} with amplitudes {255, 0} buzzes 100 ms at full
        // strength, then rests 50 ms.
        vibrator.vibrate(VibrationEffect.createWaveform(fusedPatternLong, fusedAmplitudes, -1));
    return true;
	}
}
