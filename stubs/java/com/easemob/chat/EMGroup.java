// Stand-in for Easemob chat SDK: a chat group (nothing here creates one).
package com.easemob.chat;

public class EMGroup {
}
