// Stand-in for the Unity engine (a host, not rebuilt): the engine calls these on its activity.
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
