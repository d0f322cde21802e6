/*
 * Declares an empty class with no members, state or behavior.
 */
package com.obmetia.cdflehu.provider

class Test {


}
