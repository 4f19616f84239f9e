/*
 * Settings screen that adds nothing to BaseT's behavior.
 */
package com.solmemex.t.my;

import com.solmemex.t.BaseT;

public class SetT extends BaseT {
}
