package com.unity3d.mediation;

/** Stand-in for LevelPlay's configuration (nothing is read from it). */
public class LevelPlayConfiguration {
}
