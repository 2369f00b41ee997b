/*
 * Stand-in helpers shared by the replacement native engines (libsimeji_ime and libsimeji_emoji,
 * whose real binaries can't be had): text conversion between Java strings, UTF-8 files and
 * code points, simple case folding for the Latin, Greek and Cyrillic letters, and line reading.
 */
#ifndef SIMEJI_TEXT_UTIL_H
#define SIMEJI_TEXT_UTIL_H

#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define TU_FN static __attribute__((unused))

/* Lower case of one code point (ASCII, Latin-1, Latin Extended-A, Greek, Cyrillic). */
TU_FN uint32_t cp_lower(uint32_t c) {
    if (c >= 'A' && c <= 'Z') return c + 32;
    if (c < 0xC0) return c;
    if (c <= 0xDE) return c == 0xD7 ? c : c + 32;
    if (c >= 0x100 && c <= 0x137) return (c & 1) ? c : c + 1;
    if (c >= 0x139 && c <= 0x148) return (c & 1) ? c + 1 : c;
    if (c >= 0x14A && c <= 0x177) return (c & 1) ? c : c + 1;
    if (c == 0x178) return 0xFF;
    if (c >= 0x179 && c <= 0x17E) return (c & 1) ? c + 1 : c;
    if (c >= 0x391 && c <= 0x3A9 && c != 0x3A2) return c + 32;
    if (c >= 0x410 && c <= 0x42F) return c + 32;
    if (c >= 0x400 && c <= 0x40F) return c + 80;
    return c;
}

/* Upper case of one code point, the inverse of cp_lower. */
TU_FN uint32_t cp_upper(uint32_t c) {
    if (c >= 'a' && c <= 'z') return c - 32;
    if (c < 0xE0) return c;
    if (c <= 0xFE) return c == 0xF7 ? c : c - 32;
    if (c == 0xFF) return 0x178;
    if (c >= 0x100 && c <= 0x137) return (c & 1) ? c - 1 : c;
    if (c >= 0x139 && c <= 0x148) return (c & 1) ? c : c - 1;
    if (c >= 0x14A && c <= 0x177) return (c & 1) ? c - 1 : c;
    if (c >= 0x179 && c <= 0x17E) return (c & 1) ? c : c - 1;
    if (c >= 0x3B1 && c <= 0x3C9 && c != 0x3C2) return c - 32;
    if (c >= 0x430 && c <= 0x44F) return c - 32;
    if (c >= 0x450 && c <= 0x45F) return c - 80;
    return c;
}

/* The letter without its accent for the Latin-1 letters (e.g. é -> e); others unchanged. */
TU_FN uint32_t cp_base(uint32_t c) {
    static const char *tbl = "aaaaaaaceeeeiiiidnooooo/ouuuuyty"; /* 0xE0..0xFF */
    c = cp_lower(c);
    if (c >= 0xE0 && c <= 0xFF && c != 0xE6 && c != 0xF0 && c != 0xF7 && c != 0xFE) return (uint32_t)tbl[c - 0xE0];
    return c;
}

/* Decodes a Java string into newly allocated code points; returns the count, -1 on failure. */
TU_FN int jstr_to_cps(JNIEnv *env, jstring s, uint32_t **out) {
    *out = NULL;
    if (s == NULL) return -1;
    jsize n = (*env)->GetStringLength(env, s);
    jchar *u = (jchar *)malloc(sizeof(jchar) * (n + 1));
    uint32_t *cps = (uint32_t *)malloc(sizeof(uint32_t) * (n + 1));
    if (u == NULL || cps == NULL) {
        free(u);
        free(cps);
        return -1;
    }
    (*env)->GetStringRegion(env, s, 0, n, u);
    int k = 0;
    for (jsize i = 0; i < n; i++) {
        uint32_t c = u[i];
        if (c >= 0xD800 && c <= 0xDBFF && i + 1 < n && u[i + 1] >= 0xDC00 && u[i + 1] <= 0xDFFF) {
            c = 0x10000 + ((c - 0xD800) << 10) + (u[i + 1] - 0xDC00);
            i++;
        }
        cps[k++] = c;
    }
    free(u);
    *out = cps;
    return k;
}

/* Makes a Java string of n code points. */
TU_FN jstring cps_to_jstr(JNIEnv *env, const uint32_t *cps, int n) {
    jchar *u = (jchar *)malloc(sizeof(jchar) * (2 * n + 1));
    if (u == NULL) return NULL;
    int k = 0;
    for (int i = 0; i < n; i++) {
        uint32_t c = cps[i];
        if (c >= 0x10000) {
            c -= 0x10000;
            u[k++] = (jchar)(0xD800 + (c >> 10));
            u[k++] = (jchar)(0xDC00 + (c & 0x3FF));
        } else {
            u[k++] = (jchar)c;
        }
    }
    jstring s = (*env)->NewString(env, u, k);
    free(u);
    return s;
}

/* Decodes len bytes of UTF-8 into out (room for len code points); returns the count. Bad bytes
 * become U+FFFD. */
TU_FN int utf8_to_cps(const char *s, size_t len, uint32_t *out) {
    const unsigned char *p = (const unsigned char *)s;
    size_t i = 0;
    int k = 0;
    while (i < len) {
        uint32_t c = p[i];
        int extra = 0;
        if (c < 0x80) extra = 0;
        else if ((c & 0xE0) == 0xC0) { c &= 0x1F; extra = 1; }
        else if ((c & 0xF0) == 0xE0) { c &= 0x0F; extra = 2; }
        else if ((c & 0xF8) == 0xF0) { c &= 0x07; extra = 3; }
        else { out[k++] = 0xFFFD; i++; continue; }
        i++;
        int ok = 1;
        for (int e = 0; e < extra; e++, i++) {
            if (i >= len || (p[i] & 0xC0) != 0x80) { ok = 0; break; }
            c = (c << 6) | (p[i] & 0x3F);
        }
        out[k++] = ok ? c : 0xFFFD;
    }
    return k;
}

/* Encodes n code points as UTF-8 into out (room for 4n+1 bytes), NUL-terminated; returns the
 * byte count. */
TU_FN size_t cps_to_utf8(const uint32_t *cps, int n, char *out) {
    size_t k = 0;
    for (int i = 0; i < n; i++) {
        uint32_t c = cps[i];
        if (c < 0x80) out[k++] = (char)c;
        else if (c < 0x800) { out[k++] = (char)(0xC0 | (c >> 6)); out[k++] = (char)(0x80 | (c & 0x3F)); }
        else if (c < 0x10000) { out[k++] = (char)(0xE0 | (c >> 12)); out[k++] = (char)(0x80 | ((c >> 6) & 0x3F)); out[k++] = (char)(0x80 | (c & 0x3F)); }
        else { out[k++] = (char)(0xF0 | (c >> 18)); out[k++] = (char)(0x80 | ((c >> 12) & 0x3F)); out[k++] = (char)(0x80 | ((c >> 6) & 0x3F)); out[k++] = (char)(0x80 | (c & 0x3F)); }
    }
    out[k] = 0;
    return k;
}

/* Java string -> newly allocated UTF-8 C string (NULL for a null string). */
TU_FN char *jstr_to_utf8(JNIEnv *env, jstring s) {
    uint32_t *cps;
    int n = jstr_to_cps(env, s, &cps);
    if (n < 0) return NULL;
    char *out = (char *)malloc(4 * (size_t)n + 1);
    if (out != NULL) cps_to_utf8(cps, n, out);
    free(cps);
    return out;
}

/* Reads one line (any length) without its "\n" or "\r\n"; returns NULL at end of file. The
 * buffer is reused between calls. */
TU_FN char *read_line(FILE *f, char **buf, size_t *cap) {
    size_t len = 0;
    int ch;
    if (*buf == NULL) {
        *cap = 256;
        *buf = (char *)malloc(*cap);
        if (*buf == NULL) return NULL;
    }
    while ((ch = fgetc(f)) != EOF) {
        if (ch == '\n') break;
        if (len + 2 > *cap) {
            char *nb = (char *)realloc(*buf, *cap * 2);
            if (nb == NULL) return NULL;
            *buf = nb;
            *cap *= 2;
        }
        (*buf)[len++] = (char)ch;
    }
    if (ch == EOF && len == 0) return NULL;
    if (len > 0 && (*buf)[len - 1] == '\r') len--;
    (*buf)[len] = 0;
    return *buf;
}

/* Splits line in place at tabs into at most max fields; returns the field count. */
TU_FN int split_tabs(char *line, char **fields, int max) {
    int n = 0;
    char *p = line;
    while (n < max) {
        fields[n++] = p;
        char *t = strchr(p, '\t');
        if (t == NULL) break;
        *t = 0;
        p = t + 1;
    }
    return n;
}

#endif
