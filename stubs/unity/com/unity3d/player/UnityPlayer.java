// Stand-in for Unity's com.unity3d.player.UnityPlayer, which the Unity host brings at run time.
// Only the one member the plug-in calls is here; it prints each message instead of delivering it
// to a GameObject. It compiles with the main code and is left out of the packaged jar.
package com.unity3d.player;

public class UnityPlayer
{
	public static void UnitySendMessage(String pGameObjectName, String pMethodName, String pMessage)
	{
		System.out.println("UnitySendMessage " + pGameObjectName + "." + pMethodName + " : " + pMessage);
	}
}
