/*
 * Stand-in for Unity's player Activity (Unity is the engine that hosts the game; no registry
 * serves it): a plain Activity that a game's Activity extends.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
