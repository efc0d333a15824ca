package com.syrovio.xeffect.router.result

/**
 * Marks the effect result screen.
 */
interface EffectResultRouter
