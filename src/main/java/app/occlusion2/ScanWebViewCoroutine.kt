/*
 * Suspends until a script run in the given WebView has measured the screen rectangles of sensitive
 * fields. The WebView's on-screen origin is read first and written into the script, and
 * `evaluateJavascript` then receives a `CacheHolder` that holds the continuation, the hook, the
 * activity and the WebView. If building or starting the script throws, the coroutine resumes with
 * null.
 */
package app.occlusion2

import android.app.Activity
import android.webkit.WebView
import app.occlusion.WebViewOcclusionHook as p_2
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

internal suspend fun scanWebViewCoroutine(activity: Activity, webView: WebView, scope: p_2, occludeAllTextFields: Boolean): Any? {
    return suspendCancellableCoroutine<Any?> { cont ->
        try {
            val webViewCoordinates = IntArray(2)
            // `getLocationOnScreen` fills index 0 with x and index 1 with y, in screen pixels.
            webView.getLocationOnScreen(webViewCoordinates)
            val webviewX = webViewCoordinates[0]
            val webviewY = webViewCoordinates[1]
            // Kotlin interpolation writes the two ints and the boolean as JavaScript literals. The
            // script always collects password inputs and elements with the fixed marker class.
            // When the flag is true it also collects text-like inputs, including those with an
            // empty type, every textarea, contenteditable nodes and `.input-field` nodes. An
            // element matched by several rules is pushed more than once. Each rectangle is shifted
            // by the visual viewport offset, scaled, multiplied by `devicePixelRatio`, and offset
            // by `screenX`/`screenY` plus the WebView origin. For example, left 10 with offset 0,
            // scale 1, ratio 2, screenX 0 and webviewX 100 gives 120. `parseInt` then truncates
            // each value, and the result is returned as a JSON string of [left, top, right,
            // bottom] arrays.
            val javascript = """
            (function(){
                var webviewX=$webviewX;
                var webviewY=$webviewY;
                var occludeAllTextFields=$occludeAllTextFields;
                var rects=[];

                function hideInput(){
                    var x=document.getElementsByTagName('input');
                    for(var i=0;i<x.length;i++){
                        var t='';try{t=(x[i].type||'').toLowerCase();}catch(e){}
                        var isTextual=(['text','email','number','search','tel','url','password','datetime','datetime-local','month','week','time','color'].indexOf(t)>=0)||t=='';
                        if(t==='password'||(occludeAllTextFields&&isTextual)){
                            var r=x[i].getBoundingClientRect();
                            occlude(r);
                        }
                    }
                }

                function hideTextarea(){
                    if(!occludeAllTextFields) return;
                    try{
                        var ta=document.getElementsByTagName('textarea');
                        for(var i=0;i<ta.length;i++){
                            var r=ta[i].getBoundingClientRect();
                            occlude(r);
                        }
                    }catch(e){}
                }

                function hideEditableAndClass(){
                    if(!occludeAllTextFields) return;
                    try{
                        var nodes=document.querySelectorAll('[contenteditable],.input-field');
                        for(var i=0;i<nodes.length;i++){
                            var r=nodes[i].getBoundingClientRect();
                            occlude(r);
                        }
                    }catch(e){}
                }

                function hideUxcamOccludeClass(){
                    var x=document.getElementsByClassName('uxcam-occlude');
                    for(var i=0;i<x.length;i++){
                        var r=x[i].getBoundingClientRect();
                        occlude(r);
                    }
                }

                function getComputedViewportTranslation(){
                    var t={x:0,y:0};
                    try{
                        if(window.visualViewport){
                            t.x=window.visualViewport.offsetLeft||0;
                            t.y=window.visualViewport.offsetTop||0;
                        }
                    }catch(e){}
                    return t;
                }

                function occlude(rect){
                    var tr=getComputedViewportTranslation();
                    var scale=1;
                    try{
                        if(window.visualViewport&&window.visualViewport.scale){
                            scale=window.visualViewport.scale;
                        }
                    }catch(e){}
                    var sx=(rect.left-tr.x)*scale;
                    var sy=(rect.top-tr.y)*scale;
                    var sr=(rect.right-tr.x)*scale;
                    var sb=(rect.bottom-tr.y)*scale;
                    var left=sx*window.devicePixelRatio+window.screenX+webviewX;
                    var top=sy*window.devicePixelRatio+window.screenY+webviewY;
                    var right=sr*window.devicePixelRatio+window.screenX+webviewX;
                    var bottom=sb*window.devicePixelRatio+window.screenY+webviewY;
                    rects.push([parseInt(left),parseInt(top),parseInt(right),parseInt(bottom)]);
                }

                hideUxcamOccludeClass();
                hideInput();
                hideTextarea();
                hideEditableAndClass();
                return JSON.stringify(rects);
            })()
        """.trimIndent()
            // The script's result string is delivered to `CacheHolder`, the `ValueCallback` passed
            // here.
            webView.evaluateJavascript(javascript, CacheHolder(cont, scope, activity, webView))
        } catch (e: Exception) {
            // The `isActive` check avoids resuming a continuation that is already cancelled or
            // completed.
            if (cont.isActive) cont.resume(null)
        }
    }
}
