/*
 * Holds UpdateState, a source-only IntDef that limits annotated ints to the listed task status
 * codes.
 */
package com.quadavio.gameupdate.core

import androidx.annotation.IntDef

object TaskInfo {

    /**
     * 任务进度状态：下载SDK的任务状态（101/102/107-113）或更新任务状态（2104/2105/2115/2116）
     */
    @IntDef(101, 102, 107, 108, 109, 110, 112, 113, 2104, 2105, 2115, 2116)
    @Retention(AnnotationRetention.SOURCE)
    annotation class UpdateState
}
