/*
 * Stand-in for libsimeji_ime.so, the app's native word engine, which can't be had. It implements
 * the native methods of com.baidu.simeji.dictionary.engine.Ime and Ime.Session over plain text
 * dictionaries:
 *
 *  - Ime.create(lang, dictDir, learnDir) reads every regular file of dictDir (sorted by name),
 *    except "emoji.dic", the learn file, "*.tmp" and hidden files, as UTF-8 lines:
 *        word<TAB>frequency          a word (frequency: a non-negative integer)
 *        word                        a word with frequency 1
 *        previous<TAB>word<TAB>freq  a word pair, used to predict the next word
 *        # ...                       a comment
 *    and the user's learned data from learnDir/user_learn.txt (written by this engine:
 *    "w<TAB>word<TAB>count" and "b<TAB>previous<TAB>word<TAB>count" lines).
 *  - Session.convert(typed, strokes, caseMode) finds the words for the typed text: the exact
 *    word, completions (words it begins), corrections (weighted Damerau-Levenshtein, with a
 *    cheaper substitution for a neighbouring key on the keyboard set by setKeyboardLayout, or on
 *    QWERTY, and for an accent-only difference), and completions of a corrected beginning. They
 *    are ranked by frequency, lowered by each edit of a correction, raised strongly by how often
 *    the user picked the word.
 *  - convert(caseMode) with nothing typed predicts the next word from the words pushed with
 *    pushHistory (word pairs of the dictionary and the pairs the user made).
 *  - select / pushHistory / enter / undoSelect learn, and the learn file is rewritten after each.
 *  - the engine property "decay" (setProperty("decay", "1"), run by the hourly decay alarm) ages
 *    what was learned: every learned word not picked since the previous decay, and every learned
 *    pair leading to such a word, loses one count; a word left without counts and not in the
 *    dictionary files is forgotten. The learn file is rewritten.
 *  - caseMode as SimejiDictionary passes it: 0 the dictionary's spelling, 1 (word begun with
 *    shift) and 3 (typed capital) first letter upper, 2 all lower, 4 (caps lock) all upper.
 *  - the property "max_candidates" (session or engine) caps the list; it is 50 by default.
 */
#include <jni.h>
#include <dirent.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#include "text_util.h"

#define LEARN_FILE "user_learn.txt"
#define MAX_TYPED 48
#define MAX_HISTORY 8
#define MAX_ENGINES 32
#define MAX_SESSIONS 64
#define DEFAULT_MAX_CANDIDATES 50

/* Candidate.property bits (see Candidate.java). */
#define CAND_TYPE_NORMAL 2
#define CAND_SOURCE_SYSTEM (1 << 4)
#define CAND_SOURCE_LEARN (3 << 4)
#define CAND_MATCH_EXACT (1 << 8)
#define CAND_MATCH_PREDICT (2 << 8)
#define CAND_CORRECT_TYPO (1 << 12)
#define CAND_CORRECT_POSITION (2 << 12)

/* case_mode values as SimejiDictionary passes them. */
#define CASE_NORMAL 0
#define CASE_FIRST_SHIFT 1 /* the word was begun with shift pressed */
#define CASE_LOWER 2
#define CASE_CAPITAL 3     /* the typed word begins with a capital */
#define CASE_ALL_CAPS 4    /* shift locked or every typed letter upper case */

typedef struct {
    uint32_t *cp;    /* the word as stored */
    uint32_t *fold;  /* lower case */
    int len;
    int sys_freq;    /* from the dictionary files, 0 for words only the user made */
    int user_count;  /* times the user picked it */
    long last_pick;  /* pick sequence number of the latest pick */
} Word;

typedef struct {
    int prev, next;  /* word indices */
    int sys_freq, user_count;
} Bigram;

typedef struct {
    uint32_t code;   /* lower case */
    float x, y;      /* centre */
} KeyPos;

typedef struct {
    char *key, *value;
} Prop;

typedef struct {
    int used;
    int lang;
    char *dict_dir;
    char *learn_path;
    Word *words;
    int nwords, capwords;
    int *hash;       /* open addressing over exact text, -1 empty */
    int hashcap;
    Bigram *bigrams;
    int nbigrams, capbigrams;
    int max_freq;
    long pick_seq;
    long decay_seq;  /* pick_seq at the latest decay */
    KeyPos *keys;
    int nkeys;
    float key_w, key_h;
    Prop *props;
    int nprops;
    char last_error[256];
} Engine;

typedef struct {
    int word;
    double score;
    int prop;
} Result;

typedef struct {
    int used;
    int engine;      /* index into engines */
    uint32_t input[MAX_TYPED];
    int input_len;
    float sx[MAX_TYPED], sy[MAX_TYPED];
    int has_strokes;
    int case_mode;
    Result *results;
    int nresults;
    int history[MAX_HISTORY];
    int nhistory;
    int last_select;     /* word index of the latest select, -1 none */
    Prop *props;
    int nprops;
    char last_error[256];
} Session;

static Engine engines[MAX_ENGINES];
static Session sessions[MAX_SESSIONS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* ---------------------------------------------------------------- words */

static uint32_t hash_cps(const uint32_t *c, int n) {
    uint32_t h = 2166136261u;
    for (int i = 0; i < n; i++) {
        h ^= c[i];
        h *= 16777619u;
    }
    return h;
}

static void hash_rebuild(Engine *e, int cap) {
    free(e->hash);
    e->hashcap = cap;
    e->hash = (int *)malloc(sizeof(int) * cap);
    for (int i = 0; i < cap; i++) e->hash[i] = -1;
    for (int w = 0; w < e->nwords; w++) {
        uint32_t h = hash_cps(e->words[w].cp, e->words[w].len) & (cap - 1);
        while (e->hash[h] >= 0) h = (h + 1) & (cap - 1);
        e->hash[h] = w;
    }
}

static int find_word(Engine *e, const uint32_t *c, int n) {
    if (e->hashcap == 0) return -1;
    uint32_t h = hash_cps(c, n) & (e->hashcap - 1);
    while (e->hash[h] >= 0) {
        Word *w = &e->words[e->hash[h]];
        if (w->len == n && memcmp(w->cp, c, sizeof(uint32_t) * n) == 0) return e->hash[h];
        h = (h + 1) & (e->hashcap - 1);
    }
    return -1;
}

/* Returns the index of the word, adding it (with no frequency) when new. */
static int add_word(Engine *e, const uint32_t *c, int n) {
    int w = find_word(e, c, n);
    if (w >= 0) return w;
    if (e->nwords == e->capwords) {
        e->capwords = e->capwords ? e->capwords * 2 : 1024;
        e->words = (Word *)realloc(e->words, sizeof(Word) * e->capwords);
    }
    Word *nw = &e->words[e->nwords];
    nw->cp = (uint32_t *)malloc(sizeof(uint32_t) * (n + 1));
    nw->fold = (uint32_t *)malloc(sizeof(uint32_t) * (n + 1));
    memcpy(nw->cp, c, sizeof(uint32_t) * n);
    for (int i = 0; i < n; i++) nw->fold[i] = cp_lower(c[i]);
    nw->len = n;
    nw->sys_freq = 0;
    nw->user_count = 0;
    nw->last_pick = 0;
    e->nwords++;
    if (e->nwords * 2 > e->hashcap) {
        int cap = e->hashcap ? e->hashcap : 2048;
        while (e->nwords * 2 > cap) cap *= 2;
        hash_rebuild(e, cap);
    } else {
        uint32_t h = hash_cps(c, n) & (e->hashcap - 1);
        while (e->hash[h] >= 0) h = (h + 1) & (e->hashcap - 1);
        e->hash[h] = e->nwords - 1;
    }
    return e->nwords - 1;
}

static int add_word_utf8(Engine *e, const char *s) {
    size_t len = strlen(s);
    if (len == 0) return -1;
    uint32_t *c = (uint32_t *)malloc(sizeof(uint32_t) * (len + 1));
    int n = utf8_to_cps(s, len, c);
    int w = add_word(e, c, n);
    free(c);
    return w;
}

static Bigram *find_bigram(Engine *e, int prev, int next, int create) {
    for (int i = 0; i < e->nbigrams; i++) {
        if (e->bigrams[i].prev == prev && e->bigrams[i].next == next) return &e->bigrams[i];
    }
    if (!create) return NULL;
    if (e->nbigrams == e->capbigrams) {
        e->capbigrams = e->capbigrams ? e->capbigrams * 2 : 256;
        e->bigrams = (Bigram *)realloc(e->bigrams, sizeof(Bigram) * e->capbigrams);
    }
    Bigram *b = &e->bigrams[e->nbigrams++];
    b->prev = prev;
    b->next = next;
    b->sys_freq = 0;
    b->user_count = 0;
    return b;
}

/* ---------------------------------------------------------------- files */

static int parse_count(const char *s, int *out) {
    char *end;
    long v = strtol(s, &end, 10);
    if (end == s || *end != 0 || v < 0) return 0;
    *out = v > 1000000000L ? 1000000000 : (int)v;
    return 1;
}

static void load_dict_file(Engine *e, const char *path) {
    FILE *f = fopen(path, "rb");
    if (f == NULL) return;
    char *buf = NULL, *line;
    size_t cap = 0;
    char *fl[4];
    while ((line = read_line(f, &buf, &cap)) != NULL) {
        if (line[0] == 0 || line[0] == '#') continue;
        int n = split_tabs(line, fl, 4);
        int freq = 1;
        if (n == 1) {
            int w = add_word_utf8(e, fl[0]);
            if (w >= 0 && e->words[w].sys_freq < 1) e->words[w].sys_freq = 1;
        } else if (n == 2) {
            if (!parse_count(fl[1], &freq)) continue;
            int w = add_word_utf8(e, fl[0]);
            if (w >= 0 && e->words[w].sys_freq < freq) e->words[w].sys_freq = freq;
        } else if (n == 3) {
            if (!parse_count(fl[2], &freq)) continue;
            int p = add_word_utf8(e, fl[0]);
            int w = add_word_utf8(e, fl[1]);
            if (p < 0 || w < 0) continue;
            Bigram *b = find_bigram(e, p, w, 1);
            if (b->sys_freq < freq) b->sys_freq = freq;
        }
    }
    free(buf);
    fclose(f);
}

static int cmp_str(const void *a, const void *b) {
    return strcmp(*(char *const *)a, *(char *const *)b);
}

/* Reads the dictionary files of dir; returns 0, or -1 when dir can't be read. */
static int load_dict_dir(Engine *e, const char *dir) {
    DIR *d = opendir(dir);
    if (d == NULL) return -1;
    char **names = NULL;
    int n = 0, cap = 0;
    struct dirent *de;
    while ((de = readdir(d)) != NULL) {
        if (de->d_name[0] == '.') continue;
        if (strcmp(de->d_name, "emoji.dic") == 0 || strcmp(de->d_name, LEARN_FILE) == 0) continue;
        size_t l = strlen(de->d_name);
        if (l > 4 && strcmp(de->d_name + l - 4, ".tmp") == 0) continue;
        if (n == cap) {
            cap = cap ? cap * 2 : 16;
            names = (char **)realloc(names, sizeof(char *) * cap);
        }
        names[n++] = strdup(de->d_name);
    }
    closedir(d);
    if (n > 1) qsort(names, n, sizeof(char *), cmp_str);
    for (int i = 0; i < n; i++) {
        size_t l = strlen(dir) + strlen(names[i]) + 2;
        char *p = (char *)malloc(l);
        snprintf(p, l, "%s/%s", dir, names[i]);
        struct stat st;
        if (stat(p, &st) == 0 && S_ISREG(st.st_mode)) load_dict_file(e, p);
        free(p);
        free(names[i]);
    }
    free(names);
    return 0;
}

static void load_learn(Engine *e) {
    FILE *f = fopen(e->learn_path, "rb");
    if (f == NULL) return;
    char *buf = NULL, *line;
    size_t cap = 0;
    char *fl[5];
    while ((line = read_line(f, &buf, &cap)) != NULL) {
        int n = split_tabs(line, fl, 5);
        int count;
        if (n == 3 && strcmp(fl[0], "w") == 0 && parse_count(fl[2], &count)) {
            int w = add_word_utf8(e, fl[1]);
            if (w >= 0) {
                e->words[w].user_count = count;
                e->words[w].last_pick = ++e->pick_seq;
            }
        } else if (n == 4 && strcmp(fl[0], "b") == 0 && parse_count(fl[3], &count)) {
            int p = add_word_utf8(e, fl[1]);
            int w = add_word_utf8(e, fl[2]);
            if (p >= 0 && w >= 0) find_bigram(e, p, w, 1)->user_count = count;
        }
    }
    free(buf);
    fclose(f);
}

static void write_word(FILE *f, Word *w) {
    char *s = (char *)malloc(4 * (size_t)w->len + 1);
    cps_to_utf8(w->cp, w->len, s);
    fputs(s, f);
    free(s);
}

/* Rewrites the learn file (through a temporary file); returns 1 on success. */
static int save_learn(Engine *e) {
    if (e->learn_path == NULL) return 0;
    size_t l = strlen(e->learn_path) + 5;
    char *tmp = (char *)malloc(l);
    snprintf(tmp, l, "%s.tmp", e->learn_path);
    FILE *f = fopen(tmp, "wb");
    if (f == NULL) {
        snprintf(e->last_error, sizeof(e->last_error), "can't write %s", tmp);
        free(tmp);
        return 0;
    }
    fputs("# learned words and word pairs (simeji_ime stand-in)\n", f);
    for (int i = 0; i < e->nwords; i++) {
        if (e->words[i].user_count <= 0) continue;
        fputs("w\t", f);
        write_word(f, &e->words[i]);
        fprintf(f, "\t%d\n", e->words[i].user_count);
    }
    for (int i = 0; i < e->nbigrams; i++) {
        Bigram *b = &e->bigrams[i];
        if (b->user_count <= 0) continue;
        fputs("b\t", f);
        write_word(f, &e->words[b->prev]);
        fputc('\t', f);
        write_word(f, &e->words[b->next]);
        fprintf(f, "\t%d\n", b->user_count);
    }
    int ok = fclose(f) == 0 && rename(tmp, e->learn_path) == 0;
    if (!ok) snprintf(e->last_error, sizeof(e->last_error), "can't replace %s", e->learn_path);
    free(tmp);
    return ok;
}

static void free_engine(Engine *e) {
    for (int i = 0; i < e->nwords; i++) {
        free(e->words[i].cp);
        free(e->words[i].fold);
    }
    free(e->words);
    free(e->hash);
    free(e->bigrams);
    free(e->keys);
    for (int i = 0; i < e->nprops; i++) {
        free(e->props[i].key);
        free(e->props[i].value);
    }
    free(e->props);
    free(e->dict_dir);
    free(e->learn_path);
    memset(e, 0, sizeof(*e));
}

/* ---------------------------------------------------------------- keyboard geometry */

/* QWERTY in key units when no layout was given. */
static int default_key_pos(uint32_t c, float *x, float *y) {
    static const char *rows[3] = {"qwertyuiop", "asdfghjkl", "zxcvbnm"};
    static const float offs[3] = {0.5f, 1.0f, 1.5f};
    for (int r = 0; r < 3; r++) {
        const char *p = strchr(rows[r], (int)c);
        if (c < 128 && c != 0 && p != NULL) {
            *x = offs[r] + (float)(p - rows[r]);
            *y = (float)r;
            return 1;
        }
    }
    return 0;
}

/* The centre of the key of c in key units; 0 when c has no key. */
static int key_pos(Engine *e, uint32_t c, float *x, float *y) {
    c = cp_lower(c);
    if (e->nkeys == 0) return default_key_pos(c, x, y);
    for (int i = 0; i < e->nkeys; i++) {
        if (e->keys[i].code == c) {
            *x = e->keys[i].x / e->key_w;
            *y = e->keys[i].y / e->key_h;
            return 1;
        }
    }
    return 0;
}

/* Whether the dictionary letter c lies on a key next to where the typed letter i was touched. */
static int is_neighbour(Engine *e, Session *s, int i, uint32_t c) {
    float tx, ty, cx, cy;
    if (s->has_strokes && e->nkeys > 0) {
        tx = s->sx[i] / e->key_w;
        ty = s->sy[i] / e->key_h;
    } else if (!key_pos(e, s->input[i], &tx, &ty)) {
        return 0;
    }
    if (!key_pos(e, c, &cx, &cy)) return 0;
    float dx = tx - cx, dy = ty - cy;
    return dx * dx + dy * dy <= 1.5f * 1.5f;
}

/* ---------------------------------------------------------------- conversion */

/* near_keys[i][c]: whether letter c (< 256) is on a key next to typed letter i; built by each
 * convert, under the lock. */
static unsigned char near_keys[MAX_TYPED][256];

static double sub_cost(Engine *e, Session *s, int i, uint32_t typed, uint32_t c) {
    if (typed == c) return 0.0;
    if ((typed >= 128 || c >= 128) && cp_base(typed) == cp_base(c)) return 0.1;
    if (c < 256 ? near_keys[i][c] : is_neighbour(e, s, i, c)) return 0.4;
    return 1.0;
}

static double word_weight(Engine *e, Word *w) {
    double boost = 4.0 * ((double)e->max_freq + 1.0);
    return (double)w->sys_freq + (double)w->user_count * boost + (w->user_count > 0 ? (double)w->last_pick * 1e-6 : 0.0);
}

static int cmp_result(const void *a, const void *b) {
    const Result *x = (const Result *)a, *y = (const Result *)b;
    if (x->score > y->score) return -1;
    if (x->score < y->score) return 1;
    return x->word - y->word;
}

static void add_result(Session *s, int *cap, int word, double score, int prop) {
    if (s->nresults == *cap) {
        *cap = *cap ? *cap * 2 : 256;
        s->results = (Result *)realloc(s->results, sizeof(Result) * *cap);
    }
    s->results[s->nresults].word = word;
    s->results[s->nresults].score = score;
    s->results[s->nresults].prop = prop;
    s->nresults++;
}

/* The property "max_candidates" of the session, else of the engine, else the default. */
static int max_candidates(Session *s, Engine *e) {
    Prop *lists[2] = {s->props, e->props};
    int counts[2] = {s->nprops, e->nprops};
    for (int l = 0; l < 2; l++) {
        for (int i = 0; i < counts[l]; i++) {
            if (strcmp(lists[l][i].key, "max_candidates") == 0) {
                int v = atoi(lists[l][i].value);
                if (v > 0) return v;
            }
        }
    }
    return DEFAULT_MAX_CANDIDATES;
}

/* Sorts and trims the results. */
static void finish_results(Session *s, Engine *e) {
    if (s->nresults > 1) qsort(s->results, s->nresults, sizeof(Result), cmp_result);
    int max = max_candidates(s, e);
    if (s->nresults > max) s->nresults = max;
}

/* Words for the typed input. */
static void convert_typed(Engine *e, Session *s) {
    int n = s->input_len;
    int cap = 0;
    uint32_t t[MAX_TYPED];
    for (int i = 0; i < n; i++) t[i] = cp_lower(s->input[i]);
    for (int i = 0; i < n; i++) {
        for (uint32_t c = 0; c < 256; c++) near_keys[i][c] = (unsigned char)is_neighbour(e, s, i, c);
    }
    /* allowed distance for the whole word, and for a beginning that is completed */
    double full_thr = n <= 1 ? 0.0 : n == 2 ? 0.4 : n <= 4 ? 1.0 : 2.0;
    double pref_thr = n <= 2 ? 0.0 : n == 3 ? 0.4 : 1.0;
    double D[MAX_TYPED + 1][MAX_TYPED + 4];
    /* corrections weigh less when words begin with what was typed */
    double corr_factor = 1.0;
    for (int wi = 0; wi < e->nwords; wi++) {
        Word *w = &e->words[wi];
        if (w->len >= n && word_weight(e, w) > 0.0 && memcmp(w->fold, t, sizeof(uint32_t) * n) == 0) {
            corr_factor = 0.1;
            break;
        }
    }
    for (int wi = 0; wi < e->nwords; wi++) {
        Word *w = &e->words[wi];
        double weight = word_weight(e, w);
        if (weight <= 0.0) continue;
        int m = w->len;
        /* exact word or completion */
        if (m >= n && memcmp(w->fold, t, sizeof(uint32_t) * n) == 0) {
            int src = w->sys_freq > 0 ? CAND_SOURCE_SYSTEM : CAND_SOURCE_LEARN;
            if (m == n) add_result(s, &cap, wi, weight * 4.0, CAND_TYPE_NORMAL | src | CAND_MATCH_EXACT);
            else add_result(s, &cap, wi, weight, CAND_TYPE_NORMAL | src | CAND_MATCH_PREDICT);
            continue;
        }
        if (full_thr <= 0.0) continue;
        /* corrections: the whole word when its length is near, else its beginning */
        int full = m <= n + 2 && m >= n - 2;
        if (!full && (pref_thr <= 0.0 || m < n)) continue;
        int cols = full ? m : n + 1;
        if (cols > MAX_TYPED + 3) cols = MAX_TYPED + 3;
        for (int j = 0; j <= cols; j++) D[0][j] = j;
        int alive = 1;
        for (int i = 1; i <= n && alive; i++) {
            D[i][0] = i;
            double rowmin = D[i][0];
            for (int j = 1; j <= cols; j++) {
                double v = D[i - 1][j - 1] + sub_cost(e, s, i - 1, t[i - 1], w->fold[j - 1]);
                if (D[i - 1][j] + 1.0 < v) v = D[i - 1][j] + 1.0;
                if (D[i][j - 1] + 1.0 < v) v = D[i][j - 1] + 1.0;
                if (i > 1 && j > 1 && t[i - 1] == w->fold[j - 2] && t[i - 2] == w->fold[j - 1] && D[i - 2][j - 2] + 0.6 < v) {
                    v = D[i - 2][j - 2] + 0.6;
                }
                D[i][j] = v;
                if (v < rowmin) rowmin = v;
            }
            if (rowmin > full_thr + 1e-9) alive = 0;
        }
        if (!alive) continue;
        int src = w->sys_freq > 0 ? CAND_SOURCE_SYSTEM : CAND_SOURCE_LEARN;
        if (full && D[n][m] <= full_thr + 1e-9) {
            double d = D[n][m];
            int position = m == n;
            for (int i = 0; i < n && position; i++) {
                if (t[i] != w->fold[i] && cp_base(t[i]) != cp_base(w->fold[i]) && !is_neighbour(e, s, i, w->fold[i])) position = 0;
            }
            int corr = position ? CAND_CORRECT_POSITION : CAND_CORRECT_TYPO;
            /* each unit of distance weighs a tenth more, so fewer edits outrank a more frequent word */
            add_result(s, &cap, wi, corr_factor * weight * 2.0 * pow(0.1, d) / ((1.0 + 4.0 * d) * (1.0 + 4.0 * d)), CAND_TYPE_NORMAL | src | CAND_MATCH_EXACT | corr);
            continue;
        }
        if (m > n && pref_thr > 0.0) {
            double best = 1e9;
            for (int j = n - 1; j <= n + 1 && j <= cols && j <= m; j++) {
                if (j >= 1 && D[n][j] < best) best = D[n][j];
            }
            if (best <= pref_thr + 1e-9) {
                add_result(s, &cap, wi, corr_factor * weight * 0.5 / ((1.0 + 4.0 * best) * (1.0 + 4.0 * best)), CAND_TYPE_NORMAL | src | CAND_MATCH_PREDICT | CAND_CORRECT_TYPO);
            }
        }
    }
    finish_results(s, e);
}

/* Next words after the latest pushed word. */
static void convert_prediction(Engine *e, Session *s) {
    int cap = 0;
    if (s->nhistory == 0) return;
    int prev = s->history[s->nhistory - 1];
    double boost = 4.0 * ((double)e->max_freq + 1.0);
    for (int i = 0; i < e->nbigrams; i++) {
        Bigram *b = &e->bigrams[i];
        if (b->prev != prev) continue;
        double score = (double)b->sys_freq + (double)b->user_count * boost;
        if (score <= 0.0) continue;
        int src = b->user_count > 0 ? CAND_SOURCE_LEARN : CAND_SOURCE_SYSTEM;
        add_result(s, &cap, b->next, score, CAND_TYPE_NORMAL | src | CAND_MATCH_PREDICT);
    }
    finish_results(s, e);
}

/* The text of a result in the session's case mode, into out (room for the word's length). */
static void result_text(Engine *e, Session *s, int word, uint32_t *out) {
    Word *w = &e->words[word];
    memcpy(out, w->cp, sizeof(uint32_t) * w->len);
    switch (s->case_mode) {
        case CASE_LOWER:
            for (int i = 0; i < w->len; i++) out[i] = cp_lower(out[i]);
            break;
        case CASE_ALL_CAPS:
            for (int i = 0; i < w->len; i++) out[i] = cp_upper(out[i]);
            break;
        case CASE_FIRST_SHIFT:
        case CASE_CAPITAL:
            if (w->len > 0) out[0] = cp_upper(out[0]);
            break;
        default:
            break;
    }
}

/* ---------------------------------------------------------------- JNI plumbing */

static jfieldID ime_id_field, session_id_field, cand_text_field, stroke_x_field, stroke_y_field;
static jclass ime_class, session_class, cand_class;
static jmethodID ime_ctor, session_ctor, cand_ctor;

static Engine *engine_of(JNIEnv *env, jobject ime) {
    if (ime == NULL) return NULL;
    int id = (*env)->GetIntField(env, ime, ime_id_field);
    if (id < 1 || id > MAX_ENGINES || !engines[id - 1].used) return NULL;
    return &engines[id - 1];
}

static Session *session_of(JNIEnv *env, jobject ss, Engine **eng) {
    if (ss == NULL) return NULL;
    int id = (*env)->GetIntField(env, ss, session_id_field);
    if (id < 1 || id > MAX_SESSIONS || !sessions[id - 1].used) return NULL;
    Session *s = &sessions[id - 1];
    if (!engines[s->engine].used) {
        snprintf(s->last_error, sizeof(s->last_error), "engine destroyed");
        return NULL;
    }
    *eng = &engines[s->engine];
    return s;
}

static void clear_results(Session *s) {
    s->nresults = 0;
}

static void set_prop(Prop **props, int *n, const char *k, const char *v) {
    for (int i = 0; i < *n; i++) {
        if (strcmp((*props)[i].key, k) == 0) {
            free((*props)[i].value);
            (*props)[i].value = strdup(v);
            return;
        }
    }
    *props = (Prop *)realloc(*props, sizeof(Prop) * (*n + 1));
    (*props)[*n].key = strdup(k);
    (*props)[*n].value = strdup(v);
    (*n)++;
}

static jstring get_prop(JNIEnv *env, Prop *props, int n, jstring key) {
    char *k = jstr_to_utf8(env, key);
    jstring r = NULL;
    if (k == NULL) return NULL;
    for (int i = 0; i < n; i++) {
        if (strcmp(props[i].key, k) == 0) {
            r = (*env)->NewStringUTF(env, props[i].value);
            break;
        }
    }
    free(k);
    return r;
}

static void recompute_max_freq(Engine *e) {
    e->max_freq = 0;
    for (int i = 0; i < e->nwords; i++) {
        if (e->words[i].sys_freq > e->max_freq) e->max_freq = e->words[i].sys_freq;
    }
}

/* ---------------------------------------------------------------- Ime */

static jobject JNICALL ime_create(JNIEnv *env, jclass cls, jint lang, jstring dict, jstring learn) {
    (void)cls;
    char *dict_dir = jstr_to_utf8(env, dict);
    char *learn_dir = jstr_to_utf8(env, learn);
    if (dict_dir == NULL) {
        free(learn_dir);
        return NULL;
    }
    pthread_mutex_lock(&lock);
    int slot = -1;
    for (int i = 0; i < MAX_ENGINES; i++) {
        if (!engines[i].used) {
            slot = i;
            break;
        }
    }
    Engine *e = slot >= 0 ? &engines[slot] : NULL;
    if (e != NULL) {
        memset(e, 0, sizeof(*e));
        e->lang = lang;
        if (load_dict_dir(e, dict_dir) != 0) {
            free_engine(e);
            e = NULL;
        }
    }
    if (e == NULL) {
        pthread_mutex_unlock(&lock);
        free(dict_dir);
        free(learn_dir);
        return NULL;
    }
    e->used = 1;
    e->dict_dir = dict_dir;
    const char *ld = learn_dir != NULL && learn_dir[0] ? learn_dir : dict_dir;
    size_t l = strlen(ld) + strlen(LEARN_FILE) + 2;
    e->learn_path = (char *)malloc(l);
    snprintf(e->learn_path, l, "%s/%s", ld, LEARN_FILE);
    free(learn_dir);
    recompute_max_freq(e);
    load_learn(e);
    e->decay_seq = e->pick_seq; /* words read back were not picked since the last decay */
    pthread_mutex_unlock(&lock);
    jobject obj = (*env)->NewObject(env, ime_class, ime_ctor, slot + 1);
    if (obj == NULL) {
        pthread_mutex_lock(&lock);
        free_engine(e);
        pthread_mutex_unlock(&lock);
    }
    return obj;
}

static jobject JNICALL ime_create_session(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    Engine *e = engine_of(env, self);
    int slot = -1;
    if (e != NULL) {
        for (int i = 0; i < MAX_SESSIONS; i++) {
            if (!sessions[i].used) {
                slot = i;
                break;
            }
        }
        if (slot < 0) snprintf(e->last_error, sizeof(e->last_error), "too many sessions");
    }
    if (slot < 0) {
        pthread_mutex_unlock(&lock);
        return NULL;
    }
    Session *s = &sessions[slot];
    memset(s, 0, sizeof(*s));
    s->used = 1;
    s->engine = (int)(e - engines);
    s->last_select = -1;
    pthread_mutex_unlock(&lock);
    return (*env)->NewObject(env, session_class, session_ctor, slot + 1);
}

static void free_session(Session *s) {
    free(s->results);
    for (int i = 0; i < s->nprops; i++) {
        free(s->props[i].key);
        free(s->props[i].value);
    }
    free(s->props);
    memset(s, 0, sizeof(*s));
}

static jboolean JNICALL ime_destroy_session(JNIEnv *env, jobject self, jobject ss) {
    pthread_mutex_lock(&lock);
    Engine *e = engine_of(env, self), *se = NULL;
    Session *s = session_of(env, ss, &se);
    jboolean ok = e != NULL && s != NULL && se == e;
    if (ok) free_session(s);
    pthread_mutex_unlock(&lock);
    return ok;
}

static jboolean JNICALL ime_destroy(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    Engine *e = engine_of(env, self);
    if (e == NULL) {
        pthread_mutex_unlock(&lock);
        return JNI_FALSE;
    }
    int idx = (int)(e - engines);
    for (int i = 0; i < MAX_SESSIONS; i++) {
        if (sessions[i].used && sessions[i].engine == idx) free_session(&sessions[i]);
    }
    save_learn(e);
    free_engine(e);
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

static jstring JNICALL ime_get_last_error(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    Engine *e = engine_of(env, self);
    jstring r = (*env)->NewStringUTF(env, e != NULL ? e->last_error : "engine destroyed");
    pthread_mutex_unlock(&lock);
    return r;
}

/* Ages the learned words and pairs (see the "decay" property in the header). */
static int decay_learn(Engine *e) {
    for (int i = 0; i < e->nbigrams; i++) {
        Bigram *b = &e->bigrams[i];
        if (b->user_count > 0 && e->words[b->next].last_pick <= e->decay_seq) b->user_count--;
    }
    for (int i = 0; i < e->nwords; i++) {
        Word *w = &e->words[i];
        if (w->user_count > 0 && w->last_pick <= e->decay_seq) w->user_count--;
    }
    e->decay_seq = e->pick_seq;
    return save_learn(e);
}

static jboolean JNICALL ime_set_property(JNIEnv *env, jobject self, jstring key, jstring value) {
    char *k = jstr_to_utf8(env, key), *v = jstr_to_utf8(env, value);
    pthread_mutex_lock(&lock);
    Engine *e = engine_of(env, self);
    jboolean ok = e != NULL && k != NULL && v != NULL;
    if (ok && strcmp(k, "decay") == 0) ok = decay_learn(e);
    else if (ok) set_prop(&e->props, &e->nprops, k, v);
    pthread_mutex_unlock(&lock);
    free(k);
    free(v);
    return ok;
}

static jstring JNICALL ime_get_property(JNIEnv *env, jobject self, jstring key) {
    pthread_mutex_lock(&lock);
    Engine *e = engine_of(env, self);
    jstring r = e != NULL ? get_prop(env, e->props, e->nprops, key) : NULL;
    pthread_mutex_unlock(&lock);
    return r;
}

static jboolean JNICALL ime_flush_learn(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    Engine *e = engine_of(env, self);
    jboolean ok = e != NULL && save_learn(e);
    pthread_mutex_unlock(&lock);
    return ok;
}

static jboolean JNICALL ime_clear_learn(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    Engine *e = engine_of(env, self);
    jboolean ok = e != NULL;
    if (ok) {
        for (int i = 0; i < e->nwords; i++) {
            e->words[i].user_count = 0;
            e->words[i].last_pick = 0;
        }
        for (int i = 0; i < e->nbigrams; i++) e->bigrams[i].user_count = 0;
        ok = save_learn(e);
    }
    pthread_mutex_unlock(&lock);
    return ok;
}

static jboolean JNICALL ime_set_keyboard_layout(JNIEnv *env, jobject self, jobjectArray keys, jfloat width, jfloat height) {
    (void)width;
    (void)height;
    if (keys == NULL) return JNI_FALSE;
    jsize n = (*env)->GetArrayLength(env, keys);
    KeyPos *kp = (KeyPos *)malloc(sizeof(KeyPos) * (n + 1));
    int nk = 0;
    double sumw = 0, sumh = 0;
    jmethodID mcode = NULL, mx = NULL, my = NULL, mw = NULL, mh = NULL;
    for (jsize i = 0; i < n; i++) {
        jobject k = (*env)->GetObjectArrayElement(env, keys, i);
        if (k == NULL) continue;
        if (mcode == NULL) {
            jclass kc = (*env)->GetObjectClass(env, k);
            mcode = (*env)->GetMethodID(env, kc, "getCode", "()I");
            mx = (*env)->GetMethodID(env, kc, "getX", "()I");
            my = (*env)->GetMethodID(env, kc, "getY", "()I");
            mw = (*env)->GetMethodID(env, kc, "getWidth", "()I");
            mh = (*env)->GetMethodID(env, kc, "getHeight", "()I");
            (*env)->DeleteLocalRef(env, kc);
            if (mcode == NULL || mx == NULL || my == NULL || mw == NULL || mh == NULL) {
                free(kp);
                return JNI_FALSE; /* NoSuchMethodError is pending */
            }
        }
        jmethodID getters[5] = {mcode, mx, my, mw, mh};
        int v[5];
        for (int g = 0; g < 5; g++) {
            v[g] = (*env)->CallIntMethod(env, k, getters[g]);
            if ((*env)->ExceptionCheck(env)) {
                free(kp);
                return JNI_FALSE;
            }
        }
        (*env)->DeleteLocalRef(env, k);
        int code = v[0], x = v[1], y = v[2], w = v[3], h = v[4];
        if (code <= 0 || w <= 0 || h <= 0) continue;
        kp[nk].code = cp_lower((uint32_t)code);
        kp[nk].x = x + w / 2.0f;
        kp[nk].y = y + h / 2.0f;
        sumw += w;
        sumh += h;
        nk++;
    }
    pthread_mutex_lock(&lock);
    Engine *e = engine_of(env, self);
    if (e == NULL || nk == 0) {
        pthread_mutex_unlock(&lock);
        free(kp);
        return JNI_FALSE;
    }
    free(e->keys);
    e->keys = kp;
    e->nkeys = nk;
    e->key_w = (float)(sumw / nk);
    e->key_h = (float)(sumh / nk);
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

/* ---------------------------------------------------------------- Ime.Session */

#define SESSION_BEGIN                        \
    pthread_mutex_lock(&lock);               \
    Engine *e = NULL;                        \
    Session *s = session_of(env, self, &e);  \
    if (s == NULL) {                         \
        pthread_mutex_unlock(&lock);         \
        return 0;                            \
    }

static jboolean JNICALL ss_reset(JNIEnv *env, jobject self) {
    SESSION_BEGIN
    s->input_len = 0;
    s->has_strokes = 0;
    s->nhistory = 0;
    clear_results(s);
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

static void learn_pick(Engine *e, Session *s, int w) {
    e->words[w].user_count++;
    e->words[w].last_pick = ++e->pick_seq;
    s->last_select = w;
    save_learn(e);
}

/* The typed text is committed as it is: it is learned as a word. */
static jboolean JNICALL ss_enter(JNIEnv *env, jobject self) {
    SESSION_BEGIN
    jboolean ok = JNI_FALSE;
    if (s->input_len > 0) {
        learn_pick(e, s, add_word(e, s->input, s->input_len));
        ok = JNI_TRUE;
    }
    s->input_len = 0;
    s->has_strokes = 0;
    clear_results(s);
    pthread_mutex_unlock(&lock);
    return ok;
}

static jboolean JNICALL ss_undo_select(JNIEnv *env, jobject self) {
    SESSION_BEGIN
    jboolean ok = JNI_FALSE;
    if (s->last_select >= 0) {
        Word *w = &e->words[s->last_select];
        if (w->user_count > 0) w->user_count--;
        s->last_select = -1;
        save_learn(e);
        ok = JNI_TRUE;
    }
    pthread_mutex_unlock(&lock);
    return ok;
}

static jboolean JNICALL ss_clear_history(JNIEnv *env, jobject self) {
    SESSION_BEGIN
    s->nhistory = 0;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

static jboolean JNICALL ss_push_history(JNIEnv *env, jobject self, jobject cand) {
    jstring text = cand != NULL ? (jstring)(*env)->GetObjectField(env, cand, cand_text_field) : NULL;
    uint32_t *c = NULL;
    int n = text != NULL ? jstr_to_cps(env, text, &c) : -1;
    SESSION_BEGIN
    jboolean ok = JNI_FALSE;
    if (n > 0) {
        int w = add_word(e, c, n);
        if (s->nhistory > 0) {
            find_bigram(e, s->history[s->nhistory - 1], w, 1)->user_count++;
            save_learn(e);
        }
        if (s->nhistory == MAX_HISTORY) {
            memmove(s->history, s->history + 1, sizeof(int) * (MAX_HISTORY - 1));
            s->nhistory--;
        }
        s->history[s->nhistory++] = w;
        ok = JNI_TRUE;
    }
    pthread_mutex_unlock(&lock);
    free(c);
    return ok;
}

static jboolean JNICALL ss_pop_history(JNIEnv *env, jobject self) {
    SESSION_BEGIN
    jboolean ok = s->nhistory > 0;
    if (ok) s->nhistory--;
    pthread_mutex_unlock(&lock);
    return ok;
}

static jboolean select_text(JNIEnv *env, jobject self, jstring text) {
    uint32_t *c = NULL;
    int n = text != NULL ? jstr_to_cps(env, text, &c) : -1;
    SESSION_BEGIN
    jboolean ok = JNI_FALSE;
    if (n > 0) {
        /* a word picked in another case than the dictionary's is the dictionary's word */
        int w = find_word(e, c, n);
        if (w < 0) {
            for (int i = 0; i < e->nwords && w < 0; i++) {
                Word *x = &e->words[i];
                if (x->len != n || x->sys_freq <= 0) continue;
                int same = 1;
                for (int k = 0; k < n && same; k++) same = x->fold[k] == cp_lower(c[k]);
                if (same) w = i;
            }
        }
        if (w < 0) w = add_word(e, c, n);
        learn_pick(e, s, w);
        s->input_len = 0;
        s->has_strokes = 0;
        clear_results(s);
        ok = JNI_TRUE;
    }
    pthread_mutex_unlock(&lock);
    free(c);
    return ok;
}

static jboolean JNICALL ss_select_cand(JNIEnv *env, jobject self, jobject cand) {
    jstring text = cand != NULL ? (jstring)(*env)->GetObjectField(env, cand, cand_text_field) : NULL;
    return select_text(env, self, text);
}

static jboolean JNICALL ss_select_str(JNIEnv *env, jobject self, jstring text) {
    return select_text(env, self, text);
}

static jobjectArray make_candidates(JNIEnv *env, jobject self, int offset, int count) {
    pthread_mutex_lock(&lock);
    Engine *e = NULL;
    Session *s = session_of(env, self, &e);
    if (s == NULL) {
        pthread_mutex_unlock(&lock);
        return (*env)->NewObjectArray(env, 0, cand_class, NULL);
    }
    if (offset < 0) offset = 0;
    if (offset > s->nresults) offset = s->nresults;
    if (count < 0 || offset + count > s->nresults) count = s->nresults - offset;
    /* results that read the same after the case change are given once */
    uint32_t **texts = (uint32_t **)calloc(count + 1, sizeof(uint32_t *));
    int *lens = (int *)calloc(count + 1, sizeof(int));
    int *idx = (int *)calloc(count + 1, sizeof(int));
    int k = 0;
    for (int i = 0; i < count; i++) {
        Result *r = &s->results[offset + i];
        int len = e->words[r->word].len;
        uint32_t *t = (uint32_t *)malloc(sizeof(uint32_t) * (len + 1));
        result_text(e, s, r->word, t);
        int dup = 0;
        for (int j = 0; j < k && !dup; j++) {
            dup = lens[j] == len && memcmp(texts[j], t, sizeof(uint32_t) * len) == 0;
        }
        if (dup) {
            free(t);
            continue;
        }
        texts[k] = t;
        lens[k] = len;
        idx[k++] = offset + i;
    }
    double best = s->nresults > 0 ? s->results[0].score : 1.0;
    jobjectArray arr = (*env)->NewObjectArray(env, k, cand_class, NULL);
    jstring reading = arr != NULL ? cps_to_jstr(env, s->input, s->input_len) : NULL;
    for (int i = 0; reading != NULL && i < k; i++) {
        Result *r = &s->results[idx[i]];
        /* cost: 0 for the best result, 100 more for each tenth of its score */
        int cost = r->score > 0 && best > 0 ? (int)(100.0 * log10(best / r->score) + 0.5) : 0;
        jstring text = cps_to_jstr(env, texts[i], lens[i]);
        if (text == NULL) break;
        jobject c = (*env)->NewObject(env, cand_class, cand_ctor, text, reading, r->prop, cost < 0 ? 0 : cost);
        if (c == NULL) break;
        (*env)->SetObjectArrayElement(env, arr, i, c);
        (*env)->DeleteLocalRef(env, c);
        (*env)->DeleteLocalRef(env, text);
    }
    pthread_mutex_unlock(&lock);
    for (int i = 0; i < k; i++) free(texts[i]);
    free(texts);
    free(lens);
    free(idx);
    return arr;
}

static jobjectArray JNICALL ss_get_candidates(JNIEnv *env, jobject self) {
    return make_candidates(env, self, 0, -1);
}

static jobjectArray JNICALL ss_get_candidates_range(JNIEnv *env, jobject self, jint offset, jint count) {
    return make_candidates(env, self, offset, count);
}

static jint JNICALL ss_candidate_number(JNIEnv *env, jobject self) {
    SESSION_BEGIN
    int n = s->nresults;
    pthread_mutex_unlock(&lock);
    return n;
}

static jboolean do_convert(JNIEnv *env, jobject self, jstring py, jobjectArray strokes, jint case_mode) {
    uint32_t *c = NULL;
    int n = py != NULL ? jstr_to_cps(env, py, &c) : 0;
    if (n < 0) n = 0;
    if (n > MAX_TYPED) n = MAX_TYPED;
    float xs[MAX_TYPED], ys[MAX_TYPED];
    int has = strokes != NULL && n > 0 && (*env)->GetArrayLength(env, strokes) >= n;
    for (int i = 0; has && i < n; i++) {
        jobject k = (*env)->GetObjectArrayElement(env, strokes, i);
        if (k == NULL) {
            has = 0;
            break;
        }
        xs[i] = (float)(*env)->GetIntField(env, k, stroke_x_field);
        ys[i] = (float)(*env)->GetIntField(env, k, stroke_y_field);
        (*env)->DeleteLocalRef(env, k);
    }
    pthread_mutex_lock(&lock);
    Engine *e = NULL;
    Session *s = session_of(env, self, &e);
    if (s == NULL) {
        pthread_mutex_unlock(&lock);
        free(c);
        return JNI_FALSE;
    }
    if (n > 0) memcpy(s->input, c, sizeof(uint32_t) * n);
    s->input_len = n;
    s->has_strokes = has;
    if (has) {
        memcpy(s->sx, xs, sizeof(float) * n);
        memcpy(s->sy, ys, sizeof(float) * n);
    }
    s->case_mode = case_mode;
    clear_results(s);
    if (n > 0) convert_typed(e, s);
    else convert_prediction(e, s);
    pthread_mutex_unlock(&lock);
    free(c);
    return JNI_TRUE;
}

static jboolean JNICALL ss_convert_keys(JNIEnv *env, jobject self, jstring py, jobjectArray keys, jint case_mode) {
    return do_convert(env, self, py, keys, case_mode);
}

static jboolean JNICALL ss_convert_str(JNIEnv *env, jobject self, jstring py, jint case_mode) {
    return do_convert(env, self, py, NULL, case_mode);
}

static jboolean JNICALL ss_convert_mode(JNIEnv *env, jobject self, jint case_mode) {
    return do_convert(env, self, NULL, NULL, case_mode);
}

static jstring JNICALL ss_get_last_error(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    Engine *e = NULL;
    Session *s = session_of(env, self, &e);
    jstring r = (*env)->NewStringUTF(env, s != NULL ? s->last_error : "session destroyed");
    pthread_mutex_unlock(&lock);
    return r;
}

static jboolean JNICALL ss_set_property(JNIEnv *env, jobject self, jstring key, jstring value) {
    char *k = jstr_to_utf8(env, key), *v = jstr_to_utf8(env, value);
    pthread_mutex_lock(&lock);
    Engine *e = NULL;
    Session *s = session_of(env, self, &e);
    jboolean ok = s != NULL && k != NULL && v != NULL;
    if (ok) set_prop(&s->props, &s->nprops, k, v);
    pthread_mutex_unlock(&lock);
    free(k);
    free(v);
    return ok;
}

static jstring JNICALL ss_get_property(JNIEnv *env, jobject self, jstring key) {
    pthread_mutex_lock(&lock);
    Engine *e = NULL;
    Session *s = session_of(env, self, &e);
    jstring r = s != NULL ? get_prop(env, s->props, s->nprops, key) : NULL;
    pthread_mutex_unlock(&lock);
    return r;
}

/* ---------------------------------------------------------------- registration */

#define CAND "Lcom/baidu/simeji/dictionary/engine/Candidate;"
#define STR "Ljava/lang/String;"

static const JNINativeMethod ime_methods[] = {
    {"createSession", "()Lcom/baidu/simeji/dictionary/engine/Ime$Session;", (void *)ime_create_session},
    {"destroySession", "(Lcom/baidu/simeji/dictionary/engine/Ime$Session;)Z", (void *)ime_destroy_session},
    {"destroy", "()Z", (void *)ime_destroy},
    {"getLastError", "()" STR, (void *)ime_get_last_error},
    {"create", "(I" STR STR ")Lcom/baidu/simeji/dictionary/engine/Ime;", (void *)ime_create},
    {"setProperty", "(" STR STR ")Z", (void *)ime_set_property},
    {"getProperty", "(" STR ")" STR, (void *)ime_get_property},
    {"flushLearn", "()Z", (void *)ime_flush_learn},
    {"clearLearn", "()Z", (void *)ime_clear_learn},
    {"setKeyboardLayout", "([Lcom/android/inputmethod/keyboard/Key;FF)Z", (void *)ime_set_keyboard_layout},
};

static const JNINativeMethod session_methods[] = {
    {"reset", "()Z", (void *)ss_reset},
    {"enter", "()Z", (void *)ss_enter},
    {"undoSelect", "()Z", (void *)ss_undo_select},
    {"clearHistory", "()Z", (void *)ss_clear_history},
    {"pushHistory", "(" CAND ")Z", (void *)ss_push_history},
    {"popHistory", "()Z", (void *)ss_pop_history},
    {"select", "(" CAND ")Z", (void *)ss_select_cand},
    {"select", "(" STR ")Z", (void *)ss_select_str},
    {"getCandidates", "()[" CAND, (void *)ss_get_candidates},
    {"getCandidates", "(II)[" CAND, (void *)ss_get_candidates_range},
    {"candidateNumber", "()I", (void *)ss_candidate_number},
    {"convert", "(" STR "[Lcom/baidu/simeji/dictionary/engine/KeyStroke;I)Z", (void *)ss_convert_keys},
    {"convert", "(" STR "I)Z", (void *)ss_convert_str},
    {"convert", "(I)Z", (void *)ss_convert_mode},
    {"getLastError", "()" STR, (void *)ss_get_last_error},
    {"setProperty", "(" STR STR ")Z", (void *)ss_set_property},
    {"getProperty", "(" STR ")" STR, (void *)ss_get_property},
};

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void)reserved;
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    jclass ime = (*env)->FindClass(env, "com/baidu/simeji/dictionary/engine/Ime");
    jclass ss = ime ? (*env)->FindClass(env, "com/baidu/simeji/dictionary/engine/Ime$Session") : NULL;
    jclass cand = ss ? (*env)->FindClass(env, "com/baidu/simeji/dictionary/engine/Candidate") : NULL;
    jclass stroke = cand ? (*env)->FindClass(env, "com/baidu/simeji/dictionary/engine/KeyStroke") : NULL;
    if (stroke == NULL) {
        (*env)->ExceptionClear(env);
        return JNI_ERR;
    }
    ime_class = (jclass)(*env)->NewGlobalRef(env, ime);
    session_class = (jclass)(*env)->NewGlobalRef(env, ss);
    cand_class = (jclass)(*env)->NewGlobalRef(env, cand);
    ime_id_field = (*env)->GetFieldID(env, ime, "id", "I");
    session_id_field = (*env)->GetFieldID(env, ss, "id", "I");
    cand_text_field = (*env)->GetFieldID(env, cand, "text", STR);
    stroke_x_field = (*env)->GetFieldID(env, stroke, "x", "I");
    stroke_y_field = (*env)->GetFieldID(env, stroke, "y", "I");
    ime_ctor = (*env)->GetMethodID(env, ime, "<init>", "(I)V");
    session_ctor = (*env)->GetMethodID(env, ss, "<init>", "(I)V");
    cand_ctor = (*env)->GetMethodID(env, cand, "<init>", "(" STR STR "II)V");
    if (!ime_id_field || !session_id_field || !cand_text_field || !stroke_x_field || !stroke_y_field || !ime_ctor ||
        !session_ctor || !cand_ctor) {
        (*env)->ExceptionClear(env);
        return JNI_ERR;
    }
    if ((*env)->RegisterNatives(env, ime, ime_methods, sizeof(ime_methods) / sizeof(ime_methods[0])) != 0) return JNI_ERR;
    if ((*env)->RegisterNatives(env, ss, session_methods, sizeof(session_methods) / sizeof(session_methods[0])) != 0) return JNI_ERR;
    return JNI_VERSION_1_6;
}
