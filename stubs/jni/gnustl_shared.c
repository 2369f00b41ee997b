/*
 * Stand-in for libgnustl_shared.so, the GNU C++ runtime that the real libsimeji_ime needed.
 * SimejiDictionary only loads it before libsimeji_ime; the stand-in engines are plain C, so this
 * library is empty.
 */
