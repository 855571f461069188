package com.lanvilin.duoyou.entity.eventbus

//音乐的播放暂停
class OperateMusic(val play : Boolean){

}
