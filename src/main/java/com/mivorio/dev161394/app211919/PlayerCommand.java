package com.mivorio.dev161394.app211919;

/** A command a player may or may not support (a live stream can't seek). */
public enum PlayerCommand {
	SEEK_TO
}
