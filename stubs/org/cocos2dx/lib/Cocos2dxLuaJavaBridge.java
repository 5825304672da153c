// Stand-in for the Cocos2d-x engine's Lua bridge (an engine, not rebuilt): logs what Lua would hear.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

    public static void callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        // Only logs here; the engine calls the Lua function.
        Log.i("Cocos2dxLuaJavaBridge", luaFunctionName + "(" + value + ")");
    }
}
