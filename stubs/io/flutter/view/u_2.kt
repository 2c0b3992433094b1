// Stand-in for the engine's interface of this name, which the engine (not served) declares.
// Nothing calls a member of it, so it has none.
package io.flutter.view

interface u_2
