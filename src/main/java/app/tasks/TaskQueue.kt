package app.tasks

import java.util.concurrent.Executor

/** A work queue running its tasks on [executor]. */
class TaskQueue(@JvmField val executor: Executor)
