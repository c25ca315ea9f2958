/*
 * Lists the two screen-sharing roles, HOST and CLIENT.
 */
package com.dravelor.screenshot.videotrimer.videocallrecorder.datas

enum class ShareScreenType {
    HOST,
    CLIENT
}
