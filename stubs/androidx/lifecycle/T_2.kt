// Stand-in for androidx.lifecycle's SavedStateHandlesVM factory (a ViewModelProvider.Factory making W).
package androidx.lifecycle

class T_2 : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = W() as T
}
