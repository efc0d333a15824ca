package com.syrovio.xeffect.router.result

/**
 * Marks the cutout result screen.
 */
interface CutoutResultRouter
