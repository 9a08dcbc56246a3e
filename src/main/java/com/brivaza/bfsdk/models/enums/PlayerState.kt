package com.brivaza.bfsdk.models.enums

enum class PlayerState { Unset, Idle, Ready, Buffering, Playing, Pause, Stalled, Complete, AdPlaying, Error, Blocked }
