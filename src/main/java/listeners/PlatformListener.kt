/*
 * An empty marker interface with no members to implement.
 */
package listeners

interface PlatformListener
