// Stand-in for androidx.databinding ViewDataBinding (a generated binding's base class).
package androidx.databinding

abstract class ViewDataBinding
