/*
 * Names the two kinds of user: member and non-member.
 */
package kr.rendavex.shopping;

public enum MemberType {
    MEMBER, NON_MEMBER
}
