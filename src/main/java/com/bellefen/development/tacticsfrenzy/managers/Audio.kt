/*
 * Placeholder types for the dependency graph; the players only keep the Context they were built
 * with and have no methods.
 */
package com.bellefen.development.tacticsfrenzy.managers

import android.content.Context

/**
 * Sound and music services of the app's dependency graph; nothing plays through them yet.
 */
class AudioState

class SoundPlayer(val context: Context)

class MusicPlayer(val context: Context)
