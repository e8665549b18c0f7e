// Stand-in for androidx.lifecycle SavedStateHandlesVM (the view model holding an owner's SavedStateHandles).
package androidx.lifecycle

class W : ViewModel()
