package com.obmeren.vietsens.utils

/**
 * Chooses the subject type RxBus uses when a key is first created.
 */
enum class BusType {
    //默认
    Default,
    //粘性事件
    Behavior,
    //粘性事件
    Replay
}
