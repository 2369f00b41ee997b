/*
 * Stand-in for libsimeji_emoji.so, the app's native emoji suggestion engine, which can't be had.
 * It implements the native methods of com.baidu.simeji.dictionary.EmojiDictionary over plain
 * text files:
 *
 *  - the emoji dictionary (dict/emoji_<lang>_0.5.mp3), UTF-8 lines
 *        keyword<TAB>emoji<TAB>frequency[<TAB>abbr]
 *    ("abbr" marks the keyword as an abbreviation: the bean's flag is FLAG_ABBR, else FLAG_EMOJI;
 *    frequency may be left out and is then 1; "#" starts a comment line);
 *  - the user's file (dict/user_emoji_<lang>.mp3), written by saveDB:
 *        keyword<TAB>emoji<TAB>times picked
 *
 * getSuggestion gives the emoji of the keywords that equal the typed word (or, for at least two
 * typed letters, that it begins), or with history the emoji of the latest words, ranked by
 * frequency and raised strongly by the user's picks; it fills the Java object's
 * mDictionaryBeans with EmojiDictionaryBean (text, position = index for selectSuggestion, flag).
 * Handles are small positive numbers (slots in a table), never pointers.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#include "text_util.h"

#define MAX_HANDLES 16
#define FLAG_EMOJI 0
#define FLAG_ABBR 1

typedef struct {
    uint32_t *key;  /* lower case */
    int klen;
    char *emoji;    /* UTF-8 */
    char *key_utf8; /* as written in the file */
    int freq;
    int flag;
    int user;
} Entry;

typedef struct {
    int used;
    int language;
    Entry *entries;
    int n, cap;
    int *last;      /* entry indices of the latest getSuggestion */
    int nlast;
    char *user_path;
    int dirty;
    int max_freq;
    long seq;
} Dict;

static Dict dicts[MAX_HANDLES];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jfieldID beans_field;
static jclass bean_class, list_class;
static jmethodID bean_ctor, list_add;
static jfieldID bean_text, bean_position, bean_flag;

static Dict *dict_of(jlong h) {
    if (h < 1 || h > MAX_HANDLES || !dicts[h - 1].used) return NULL;
    return &dicts[h - 1];
}

static void clear_entries(Dict *d) {
    for (int i = 0; i < d->n; i++) {
        free(d->entries[i].key);
        free(d->entries[i].emoji);
        free(d->entries[i].key_utf8);
    }
    free(d->entries);
    d->entries = NULL;
    d->n = d->cap = 0;
    d->nlast = 0;
    d->max_freq = 0;
}

static int find_entry(Dict *d, const char *key, const char *emoji) {
    size_t len = strlen(key);
    uint32_t *c = (uint32_t *)malloc(sizeof(uint32_t) * (len + 1));
    int n = utf8_to_cps(key, len, c);
    for (int i = 0; i < n; i++) c[i] = cp_lower(c[i]);
    int found = -1;
    for (int i = 0; i < d->n && found < 0; i++) {
        Entry *x = &d->entries[i];
        if (x->klen == n && memcmp(x->key, c, sizeof(uint32_t) * n) == 0 && strcmp(x->emoji, emoji) == 0) found = i;
    }
    free(c);
    return found;
}

static int add_entry(Dict *d, const char *key, const char *emoji, int freq, int flag) {
    if (key[0] == 0 || emoji[0] == 0) return -1;
    int i = find_entry(d, key, emoji);
    if (i >= 0) {
        if (d->entries[i].freq < freq) d->entries[i].freq = freq;
        return i;
    }
    if (d->n == d->cap) {
        d->cap = d->cap ? d->cap * 2 : 256;
        d->entries = (Entry *)realloc(d->entries, sizeof(Entry) * d->cap);
    }
    Entry *x = &d->entries[d->n];
    size_t len = strlen(key);
    x->key = (uint32_t *)malloc(sizeof(uint32_t) * (len + 1));
    x->klen = utf8_to_cps(key, len, x->key);
    for (int k = 0; k < x->klen; k++) x->key[k] = cp_lower(x->key[k]);
    x->key_utf8 = strdup(key);
    x->emoji = strdup(emoji);
    x->freq = freq;
    x->flag = flag;
    x->user = 0;
    if (freq > d->max_freq) d->max_freq = freq;
    return d->n++;
}

static int parse_int(const char *s, int *out) {
    char *end;
    long v = strtol(s, &end, 10);
    if (end == s || *end != 0 || v < 0) return 0;
    *out = v > 1000000000L ? 1000000000 : (int)v;
    return 1;
}

/* Reads a file; user=1 for the user's picks. Returns the lines read, -1 when it can't be opened. */
static int load_file(Dict *d, const char *path, int user) {
    FILE *f = fopen(path, "rb");
    if (f == NULL) return -1;
    char *buf = NULL, *line, *fl[4];
    size_t cap = 0;
    int count = 0;
    while ((line = read_line(f, &buf, &cap)) != NULL) {
        if (line[0] == 0 || line[0] == '#') continue;
        int n = split_tabs(line, fl, 4);
        if (n < 2) continue;
        int v = 1;
        if (n >= 3 && !parse_int(fl[2], &v)) continue;
        if (user) {
            int i = add_entry(d, fl[0], fl[1], 0, FLAG_EMOJI);
            if (i >= 0) d->entries[i].user = v;
        } else {
            int flag = n == 4 && strcmp(fl[3], "abbr") == 0 ? FLAG_ABBR : FLAG_EMOJI;
            add_entry(d, fl[0], fl[1], v, flag);
        }
        count++;
    }
    free(buf);
    fclose(f);
    return count;
}

static int save_user(Dict *d) {
    if (d->user_path == NULL) return -1;
    size_t l = strlen(d->user_path) + 5;
    char *tmp = (char *)malloc(l);
    snprintf(tmp, l, "%s.tmp", d->user_path);
    FILE *f = fopen(tmp, "wb");
    if (f == NULL) {
        free(tmp);
        return -1;
    }
    fputs("# picked emoji (simeji_emoji stand-in)\n", f);
    for (int i = 0; i < d->n; i++) {
        if (d->entries[i].user > 0) fprintf(f, "%s\t%s\t%d\n", d->entries[i].key_utf8, d->entries[i].emoji, d->entries[i].user);
    }
    int ok = fclose(f) == 0 && rename(tmp, d->user_path) == 0;
    free(tmp);
    if (ok) d->dirty = 0;
    return ok ? 0 : -1;
}

/* ------------------------------------------------------------------ matching */

typedef struct {
    int entry;
    double score;
} Hit;

static int cmp_hit(const void *a, const void *b) {
    const Hit *x = (const Hit *)a, *y = (const Hit *)b;
    if (x->score > y->score) return -1;
    if (x->score < y->score) return 1;
    return x->entry - y->entry;
}

static double entry_weight(Dict *d, Entry *x) {
    return (double)x->freq + (double)x->user * 4.0 * ((double)d->max_freq + 1.0);
}

/* Adds the entries whose keyword matches the n code points of w (prefixes too when prefix). */
static void match_word(Dict *d, const uint32_t *w, int n, double factor, int prefix, Hit **hits, int *nh, int *caph) {
    if (n <= 0) return;
    for (int i = 0; i < d->n; i++) {
        Entry *x = &d->entries[i];
        double weight = entry_weight(d, x);
        if (weight <= 0) continue;
        double score;
        if (x->klen == n && memcmp(x->key, w, sizeof(uint32_t) * n) == 0) score = weight * 4.0 * factor;
        else if (prefix && x->klen > n && memcmp(x->key, w, sizeof(uint32_t) * n) == 0) score = weight * factor;
        else continue;
        /* one hit per emoji, the best */
        int dup = -1;
        for (int k = 0; k < *nh && dup < 0; k++) {
            if (strcmp(d->entries[(*hits)[k].entry].emoji, x->emoji) == 0) dup = k;
        }
        if (dup >= 0) {
            if ((*hits)[dup].score < score) {
                (*hits)[dup].score = score;
                (*hits)[dup].entry = i;
            }
            continue;
        }
        if (*nh == *caph) {
            *caph = *caph ? *caph * 2 : 64;
            *hits = (Hit *)realloc(*hits, sizeof(Hit) * *caph);
        }
        (*hits)[*nh].entry = i;
        (*hits)[*nh].score = score;
        (*nh)++;
    }
}

/* ------------------------------------------------------------------ JNI */

static jlong JNICALL em_initialize(JNIEnv *env, jobject self) {
    (void)env;
    (void)self;
    pthread_mutex_lock(&lock);
    jlong h = 0;
    for (int i = 0; i < MAX_HANDLES; i++) {
        if (!dicts[i].used) {
            memset(&dicts[i], 0, sizeof(Dict));
            dicts[i].used = 1;
            dicts[i].language = -1;
            h = i + 1;
            break;
        }
    }
    pthread_mutex_unlock(&lock);
    return h;
}

static jint JNICALL em_load_db(JNIEnv *env, jobject self, jlong h, jstring dict_path, jstring user_path) {
    (void)self;
    char *dp = jstr_to_utf8(env, dict_path), *up = jstr_to_utf8(env, user_path);
    pthread_mutex_lock(&lock);
    Dict *d = dict_of(h);
    int r = -1;
    if (d != NULL && dp != NULL) {
        clear_entries(d);
        r = load_file(d, dp, 0);
        free(d->user_path);
        d->user_path = up;
        up = NULL;
        if (r >= 0 && d->user_path != NULL) load_file(d, d->user_path, 1);
        d->dirty = 0;
    }
    pthread_mutex_unlock(&lock);
    free(dp);
    free(up);
    return r;
}

/* Forgets the user's picks, in memory and in the user file. */
static jint JNICALL em_clear_db(JNIEnv *env, jobject self, jlong h) {
    (void)env;
    (void)self;
    pthread_mutex_lock(&lock);
    Dict *d = dict_of(h);
    int r = -1;
    if (d != NULL) {
        for (int i = 0; i < d->n; i++) d->entries[i].user = 0;
        r = d->user_path != NULL ? save_user(d) : 0;
    }
    pthread_mutex_unlock(&lock);
    return r;
}

static jint JNICALL em_set_language(JNIEnv *env, jobject self, jlong h, jint language) {
    (void)env;
    (void)self;
    pthread_mutex_lock(&lock);
    Dict *d = dict_of(h);
    if (d != NULL) d->language = language;
    pthread_mutex_unlock(&lock);
    return d != NULL ? 0 : -1;
}

static jint JNICALL em_save_db(JNIEnv *env, jobject self, jlong h) {
    (void)env;
    (void)self;
    pthread_mutex_lock(&lock);
    Dict *d = dict_of(h);
    int r = d != NULL ? save_user(d) : -1;
    pthread_mutex_unlock(&lock);
    return r;
}

static jint JNICALL em_get_suggestion(JNIEnv *env, jobject self, jlong h, jstring text, jint max, jboolean history) {
    uint32_t *c = NULL;
    int n = text != NULL ? jstr_to_cps(env, text, &c) : 0;
    if (n < 0) n = 0;
    for (int i = 0; i < n; i++) c[i] = cp_lower(c[i]);
    jobject beans = (*env)->GetObjectField(env, self, beans_field);
    pthread_mutex_lock(&lock);
    Dict *d = dict_of(h);
    if (d == NULL) {
        pthread_mutex_unlock(&lock);
        free(c);
        return -1;
    }
    Hit *hits = NULL;
    int nh = 0, caph = 0;
    if (history) {
        /* the words are separated by spaces; the last one counts most */
        int end = n;
        double factor = 1.0;
        while (end > 0) {
            while (end > 0 && c[end - 1] == ' ') end--;
            int start = end;
            while (start > 0 && c[start - 1] != ' ') start--;
            if (end > start) match_word(d, c + start, end - start, factor, 0, &hits, &nh, &caph);
            factor *= 0.5;
            end = start;
        }
    } else {
        match_word(d, c, n, 1.0, n >= 2, &hits, &nh, &caph);
    }
    if (nh > 1) qsort(hits, nh, sizeof(Hit), cmp_hit);
    if (max >= 0 && nh > max) nh = max;
    free(d->last);
    d->last = (int *)malloc(sizeof(int) * (nh + 1));
    d->nlast = nh;
    for (int i = 0; i < nh; i++) d->last[i] = hits[i].entry;
    int added = 0;
    for (int i = 0; beans != NULL && i < nh; i++) {
        Entry *x = &d->entries[hits[i].entry];
        jobject bean = (*env)->NewObject(env, bean_class, bean_ctor);
        size_t elen = strlen(x->emoji);
        uint32_t *ecp = (uint32_t *)malloc(sizeof(uint32_t) * (elen + 1));
        jstring t = cps_to_jstr(env, ecp, utf8_to_cps(x->emoji, elen, ecp));
        free(ecp);
        if (bean == NULL || t == NULL) break;
        (*env)->SetObjectField(env, bean, bean_text, t);
        (*env)->SetIntField(env, bean, bean_position, i);
        (*env)->SetIntField(env, bean, bean_flag, x->flag);
        (*env)->CallBooleanMethod(env, beans, list_add, bean);
        if ((*env)->ExceptionCheck(env)) break;
        (*env)->DeleteLocalRef(env, t);
        (*env)->DeleteLocalRef(env, bean);
        added++;
    }
    pthread_mutex_unlock(&lock);
    free(hits);
    free(c);
    return added;
}

static jint JNICALL em_select_suggestion(JNIEnv *env, jobject self, jlong h, jint i) {
    (void)env;
    (void)self;
    pthread_mutex_lock(&lock);
    Dict *d = dict_of(h);
    int r = -1;
    if (d != NULL && i >= 0 && i < d->nlast) {
        d->entries[d->last[i]].user++;
        d->dirty = 1;
        r = 0;
    }
    pthread_mutex_unlock(&lock);
    return r;
}

static jint JNICALL em_finalize(JNIEnv *env, jobject self, jlong h) {
    (void)env;
    (void)self;
    pthread_mutex_lock(&lock);
    Dict *d = dict_of(h);
    if (d != NULL) {
        if (d->dirty) save_user(d);
        clear_entries(d);
        free(d->last);
        free(d->user_path);
        memset(d, 0, sizeof(Dict));
    }
    pthread_mutex_unlock(&lock);
    return d != NULL ? 0 : -1;
}

static const JNINativeMethod methods[] = {
    {"initialize", "()J", (void *)em_initialize},
    {"loadDB", "(JLjava/lang/String;Ljava/lang/String;)I", (void *)em_load_db},
    {"clearDB", "(J)I", (void *)em_clear_db},
    {"setLanguage", "(JI)I", (void *)em_set_language},
    {"saveDB", "(J)I", (void *)em_save_db},
    {"getSuggestion", "(JLjava/lang/String;IZ)I", (void *)em_get_suggestion},
    {"selectSuggestion", "(JI)I", (void *)em_select_suggestion},
    {"finalizeEmoji", "(J)I", (void *)em_finalize},
};

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void)reserved;
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    jclass dict = (*env)->FindClass(env, "com/baidu/simeji/dictionary/EmojiDictionary");
    jclass bean = dict ? (*env)->FindClass(env, "com/baidu/simeji/dictionary/EmojiDictionaryBean") : NULL;
    jclass list = bean ? (*env)->FindClass(env, "java/util/List") : NULL;
    if (list == NULL) {
        (*env)->ExceptionClear(env);
        return JNI_ERR;
    }
    bean_class = (jclass)(*env)->NewGlobalRef(env, bean);
    list_class = (jclass)(*env)->NewGlobalRef(env, list);
    beans_field = (*env)->GetFieldID(env, dict, "mDictionaryBeans", "Ljava/util/List;");
    bean_ctor = (*env)->GetMethodID(env, bean, "<init>", "()V");
    bean_text = (*env)->GetFieldID(env, bean, "text", "Ljava/lang/String;");
    bean_position = (*env)->GetFieldID(env, bean, "position", "I");
    bean_flag = (*env)->GetFieldID(env, bean, "flag", "I");
    list_add = (*env)->GetMethodID(env, list, "add", "(Ljava/lang/Object;)Z");
    if (!beans_field || !bean_ctor || !bean_text || !bean_position || !bean_flag || !list_add) {
        (*env)->ExceptionClear(env);
        return JNI_ERR;
    }
    if ((*env)->RegisterNatives(env, dict, methods, sizeof(methods) / sizeof(methods[0])) != 0) {
        (*env)->ExceptionClear(env);
        return JNI_ERR;
    }
    return JNI_VERSION_1_6;
}
