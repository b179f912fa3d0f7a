package com.unity3d.mediation;

/** Stand-in for LevelPlay's init error (nothing is read from it). */
public class LevelPlayInitError {
}
