/*
 * Empty open base class for repositories to extend; it holds no state.
 */
package com.obmetia.cdflehu.network.base

open class BaseRepository {}
