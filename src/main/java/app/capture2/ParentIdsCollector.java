/*
 * Builds a map from the view id of each occlusion rect to the identity hashes of that view's
 * scrollable ancestors. It walks every root in an OcclusionSnapshot and looks up each rect's view
 * under the root's view with ScreenCapturer.findViewByIdentity. It then climbs the parent chain
 * and keeps each ancestor that passes ScreenCapturer.isScrollable. The body runs as a coroutine
 * but returns the map without suspending.
 */
package app.capture2;

import android.view.View;
import android.view.ViewParent;

import app.capture.OcclusionRectSnapshot;
import app.capture.OcclusionRootSnapshot;
import app.capture.OcclusionSnapshot;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ParentIdsCollector extends SuspendLambda implements Function2<Object, Object, Object> {
    public final OcclusionSnapshot view;
    public final ScreenCapturer owner;

    public ParentIdsCollector(OcclusionSnapshot occlusionSnapshot, ScreenCapturer screenCapturer, Continuation continuation) {
        super(2, continuation);
        this.view = occlusionSnapshot;
        this.owner = screenCapturer;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ParentIdsCollector(this.view, this.owner, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((ParentIdsCollector) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        View parent;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // Insertion order follows roots, then rects. If two rects share a view id, the later list
        // replaces the earlier one but keeps the earlier key's position.
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        for (OcclusionRootSnapshot occlusionRootSnapshot : (List<OcclusionRootSnapshot>) this.view.getRoots()) {
            // A failure anywhere in one root skips the rest of that root only; other roots are
            // still scanned.
            try {
                View view = occlusionRootSnapshot.getRootData().getView();
                for (OcclusionRectSnapshot occlusionRectSnapshot : (List<OcclusionRectSnapshot>) occlusionRootSnapshot.getRects()) {
                    // A failure on one rect drops just that rect's entry.
                    try {
                        View findViewByIdentity = ScreenCapturer.findViewByIdentity(view, occlusionRectSnapshot.getViewId());
                        // Rects whose view is not found get no entry at all, so an absent key
                        // differs from an empty list.
                        if (findViewByIdentity != null) {
                            // Identity hashes of the scrollable ancestors of the view.
                            ArrayList arrayList = new ArrayList();
                            // The climb stops at the first ViewParent that is not a View, the top
                            // of the hierarchy. Hashes are stored nearest ancestor first: if only
                            // the parent and the grandparent pass isScrollable, the list is
                            // [hash(parent), hash(grandparent)].
                            for (ViewParent parent2 = findViewByIdentity.getParent(); parent2 instanceof View; parent2 = parent.getParent()) {
                                parent = (View) parent2;
                                if (ScreenCapturer.isScrollable(parent)) {
                                    arrayList.add(new Integer(System.identityHashCode(parent)));
                                }
                            }
                            linkedHashMap.put(new Integer(occlusionRectSnapshot.getViewId()), arrayList);
                        }
                    } catch (Exception unused) {
                    }
                }
            } catch (Exception unused2) {
            }
        }
        return linkedHashMap;
    }
}
