/*
 * Adds nothing to androidx FileProvider and inherits all its content URI file serving.
 */
package com.DradeNor.scratchpad;

import androidx.core.content.FileProvider;

public class RRFileProvider extends FileProvider {
}
