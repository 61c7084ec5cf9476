/*
 * Stand-in for the Easemob chat UI kit's voice message player: only its playing state. No sound is
 * played here.
 */
package com.easemob.chatuidemo.adapter;

public class VoicePlayClickListener {

	public static VoicePlayClickListener currentPlayListener;

	public static boolean isPlaying;

	public void stopPlayVoice() {
		isPlaying = false;
	}
}
