/*
 * Routes each emitted value to one of four actions picked by kind, casting target to what that
 * kind expects, so a mismatched target fails with ClassCastException on the first emit; the
 * suppression allows use of the internal AbortFlowException.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.session

import androidx.core.util.Consumer
import app.viewmodel.CaptureViewModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException

    internal class DispatchAdapter(
        private val kind: Int,
        private val target: Any?,
    ) : FlowCollector<Any?> {
        @Suppress("UNCHECKED_CAST")
        override suspend fun emit(value: Any?) {
            when (kind) {
                0 -> {
                    val snapshot = value as StateSnapshot
                    val viewModel = target as CaptureViewModel
                    val state = snapshot.state
                    // A stopping state keeps the view model's previous flag, so capture stays
                    // reported until a later state arrives; any state other than the three listed
                    // gives false.
                    HashUtils.isCapturing = when (state) {
                        is ServiceStartingState,
                        is RunningSessionState -> true
                        is StoppingState -> viewModel.isCapturing
                        else -> false
                    }
                    viewModel.isCapturing = HashUtils.isCapturing
                }

                1 -> {
                    (target as Ref.ObjectRef<Any?>).element = value
                    // Throwing right after storing the value ends collection at the first emit;
                    // the exception carries this collector so the collecting code can tell this
                    // abort apart.
                    throw AbortFlowException(this)
                }

                2 -> {
                    val manager = target as X.O_2
                    if (manager.W.n() !is X.a0_2) {
                        X.O_2.d(manager, true)
                    }
                }

                else -> {
                    (target as Consumer<Any?>).accept(value)
                }
            }
        }
    }
