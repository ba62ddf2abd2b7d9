/*
 * Declares the app's activity, inheriting all behaviour from s3eCustomActivity unchanged.
 */
package com.eltelor.scrabbleblitz2;

import com.nickchops.s3eAndroidFullscreen.s3eCustomActivity;

public class Main extends s3eCustomActivity
{
}
