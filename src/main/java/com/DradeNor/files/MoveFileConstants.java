/*
 * Shared integer codes 100 to 105 for move-progress states, and string keys for message, progress,
 * and source and target paths.
 */
package com.DradeNor.files;

public interface MoveFileConstants {

	int ON_START = 100;
	int ON_MOVE = 101;
	int ON_FINISHED = 102;
	int ON_STOPPED = 103;
	int ON_ERROR = 104;
	int ON_REJECTED = 105;

	String KEY_MESSAGE = "KEY_STRING_MESSAGE";
	String KEY_INT_PROGRESS = "KEY_INT_PROGRESS";
	String KEY_STRING_FILE_PATH_FROM = "KEY_STRING_FILE_PATH_FROM";
	String KEY_STRING_FILE_PATH_TO = "KEY_STRING_FILE_PATH_TO";

}
