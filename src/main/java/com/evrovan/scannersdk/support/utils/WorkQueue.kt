package com.evrovan.scannersdk.support.utils

import java.util.concurrent.ArrayBlockingQueue

class WorkQueue(private val doWorkCall: UserWorkEventHandler) {

    internal val queueSize = 300
    private val list: ArrayBlockingQueue<Any>
    @Volatile
    private var IsWorking = false

    fun clear() {
        this.list.clear()
    }

    fun QueueEmpty(): Boolean {
        return this.list.isEmpty()
    }

    init {
        this.list = ArrayBlockingQueue(this.queueSize)
    }

    fun enQueue(o: Any) {
        // Blocks the caller while the queue already holds 300 items, until the worker takes one.
        this.list.put(o)
        // Starts a worker thread only when none is running; the worker drains the queue and then
        // clears the flag.
        if (!this.IsWorking) {
            this.IsWorking = true
            val thread = Thread(object: Runnable{
                override fun run() {
                    doWork()
                }

            })
            thread.start()
        }
    }

    fun deQueue(): Any? {
        return if (!this.list.isEmpty()) {
            this.list.take()
        } else null
    }

    fun QueueLength(): Int {
        return this.list.size
    }

    @Synchronized
    private fun doWork() {
        try {
            // Stops as soon as the queue is empty; an item put before the flag is cleared is
            // taken by the check in finally.
            while (this.list.size > 0) {
                val o = this.deQueue()
                this.doWorkCall.doWork(o!!)
            }
        } catch (e: Exception) {
            // Any exception from the handler ends this loop; items left in the queue are taken by
            // the check in finally.
            e.printStackTrace()
        } finally {
            this.IsWorking = false
            // enQueue skips starting a worker while the flag is still set, so an item put after the
            // loop saw the queue empty is taken here.
            if (this.list.size > 0 && !this.IsWorking) {
                this.IsWorking = true
                doWork()
            }
        }

    }
}
