/*
 * Stand-in for libsogouime_jni_v37, the input engine library that cannot be had.
 *
 * IMEInterface loads it unchanged (System.loadLibrary("sogouime_jni_v37")); this small C library
 * registers every native method of IMEInterface and does the engine's work in plain form from
 * its input and from plain text tables:
 * - res/raw/sgim_py (and sgim_sys, sgim_cell): UTF-8 lines "pinyin word word ...", syllables of a
 *   word joined by ' ("ni 你 尼", "ni'hao 你好"); '#' starts a comment. res/raw/sys_en: one
 *   English word a line. They are read from the descriptors (pread) or the copied files in open().
 * - Debian's rime dictionaries (RIME, packages rime-data-pinyin-simp and rime-data-stroke), after
 *   their "..." line: pinyin_simp.dict.yaml "word<TAB>syl syl<TAB>weight", words after those of
 *   sgim_py, by weight; stroke.dict.yaml "char<TAB>strokes" (h s p n z: strokes 1 to 5), ranked
 *   by the character's pinyin weight.
 * - traditional output (IME_PARAM_ENABLE_CHT): OpenCC (libopencc), its s2t.json and, for the
 *   words Java hands back, t2s.json.
 * - user words: <common dir>sgim_usr.bin, contacts sgim_cm.bin, English sys_en_usr26.bin, built
 *   cell words <user dir>sgim_cell.bin, all as lines "pinyin<TAB>word<TAB>count" (English:
 *   "word<TAB>count"), written by saveUserDict/release and read back by init.
 * - .scel (this stand-in's own layout, UTF-8 text): header lines "# name: ...", "# category: ...",
 *   "# description: ...", "# examples: ..." (name first and not empty), then lines in the
 *   sgim_py format giving its words.
 * - word record (getWordData / learnWord(byte[]), 816 bytes): "WD01", u16 word length, u16 pinyin
 *   length, i32 dict type, UTF-16LE word at 12, ASCII pinyin at 76.
 * - cloud (getCloudParameter / cloudPredict): the request is [length n][the whole input's pinyin,
 *   syllables joined by '] (n counts the length byte, at most 74); the answer is UTF-8 words, one
 *   a line, handed back as chars: the word count, then each word ended by 0, all within 380.
 */
#include <iconv.h>
#include <jni.h>
#include <opencc/opencc.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define MAXIN 64   /* input keys */
#define MAXW 32    /* word length in UTF-16 units */
#define MAXK 80    /* pinyin key with apostrophes */
#define MAXC 256   /* candidates */
#define RIME "/usr/share/rime-data/"
#define OPENCC "/usr/share/opencc/"

enum { SYS = 1, USR = 2, CELL = 3, CONTACT = 4 };

typedef struct { char key[MAXK]; jchar w[MAXW]; int wl, type, freq, en; } Entry;
typedef struct { char key[MAXK]; jchar w[MAXW]; int wl, type, en, used; } Cand;
typedef struct { const char *code; jchar w[2]; int wl, freq; } Stroke;

static Entry *ents;
static int nents, capents;
static char syl[600][8];
static int nsyl;
static char *rawcell;
static long rawcelllen;
static char dcommon[512], duser[512];
static int ready, dirtycell, predict = 1;
static int fuzzy, cht, hybrid = 1, rarewords = 1;   /* setParameter: FUZZY bits, ENABLE_CHT, HYBRID_MODE, RARE_WORDS_SHOW */
static Stroke *strokes;
static int nstrokes;
static char *strokebuf;
static int cfreq[0x10000];                 /* weight of each character in the rime pinyin table */

static int imetype = 2, kb = 2;            /* mode: type and keyboard */
static char in[MAXIN + 1], fixc[MAXIN + 1]; /* typed keys; 9-key spellings fixed per key */
static int inlen;
static Cand sel[MAXIN];                    /* picked words building the phrase */
static int nsel, selused;
static Cand cands[MAXC];
static int ncand, page, pagesize = 32, assoc;
static jchar assocw[MAXW];
static int assocwl;
static char codes[32][8];
static int ncodes, codestart;
static jchar commit[300];
static int commitlen, committed;
static char lastpy[128];
static Cand last;
static char sx[MAXIN];                     /* remaining input without separators */
static int smap[MAXIN + 1], sn;
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;

static const char T9[] = "22233344455566677778889999";

/* ---------- text helpers ---------- */

static int utf8to16(const char *s, long n, jchar *out, int max) {
    long i = 0;
    int o = 0;
    while (i < n && o < max) {
        unsigned c = (unsigned char)s[i], cp;
        int len = c < 0x80 ? 1 : (c & 0xE0) == 0xC0 ? 2 : (c & 0xF0) == 0xE0 ? 3 : 4;
        if (i + len > n) break;
        cp = len == 1 ? c : len == 2 ? c & 0x1F : len == 3 ? c & 0x0F : c & 0x07;
        for (int k = 1; k < len; k++) cp = cp << 6 | ((unsigned char)s[i + k] & 0x3F);
        i += len;
        if (cp >= 0x10000) {
            if (o + 2 > max) break;
            cp -= 0x10000;
            out[o++] = 0xD800 | cp >> 10;
            out[o++] = 0xDC00 | (cp & 0x3FF);
        } else out[o++] = cp;
    }
    return o;
}

static int utf16to8(const jchar *w, int n, char *out, int max) {
    int o = 0;
    for (int i = 0; i < n; i++) {
        unsigned cp = w[i];
        if (cp >= 0xD800 && cp < 0xDC00 && i + 1 < n) cp = 0x10000 + ((cp - 0xD800) << 10) + (w[++i] - 0xDC00);
        int len = cp < 0x80 ? 1 : cp < 0x800 ? 2 : cp < 0x10000 ? 3 : 4;
        if (o + len >= max) break;
        if (len == 1) out[o++] = cp;
        else {
            out[o++] = (len == 2 ? 0xC0 : len == 3 ? 0xE0 : 0xF0) | cp >> (6 * (len - 1));
            for (int k = len - 2; k >= 0; k--) out[o++] = 0x80 | (cp >> (6 * k) & 0x3F);
        }
    }
    out[o] = 0;
    return o;
}

static void flat(const char *key, char *f) {
    for (; *key; key++) if (*key != '\'') *f++ = *key;
    *f = 0;
}

static int isbh(void) { return imetype == 3 || imetype == -18; }
static int issep(char c) { return c == '\'' || (kb == 1 && c == '1' && !isbh()); }
static int isen(void) { return imetype == 1 || imetype == -20; }
static int ispy(void) { return imetype == 2 || imetype == -19; }
static int ishw(void) { return imetype == 4 || imetype == 5 || imetype == -17; }

/* Simplified to traditional (to 1) or back (to 0) through OpenCC; unchanged if it can't be had. */
static int convert(int to, jchar *w, int n, int max) {
    static opencc_t cc[2] = { (opencc_t)-1, (opencc_t)-1 };
    char in8[1200], *out;
    if (cc[to] == (opencc_t)-1) cc[to] = opencc_open(to ? OPENCC "s2t.json" : OPENCC "t2s.json");
    if (cc[to] == (opencc_t)-1 || n <= 0) return n;
    out = opencc_convert_utf8(cc[to], in8, utf16to8(w, n, in8, sizeof in8));
    if (!out) return n;
    n = utf8to16(out, strlen(out), w, max);
    opencc_convert_utf8_free(out);
    return n;
}

/* A rare character: one outside GB2312. */
static int rare(const jchar *w, int wl) {
    static iconv_t cv = (iconv_t)-1;
    char u8[8], gb[8], *ip = u8, *op = gb;
    size_t il, ol = sizeof gb;
    if (w[0] < 0x80 || wl != (w[0] >= 0xD800 && w[0] < 0xDC00 ? 2 : 1)) return 0;
    if (cv == (iconv_t)-1) cv = iconv_open("GB2312", "UTF-8");
    if (cv == (iconv_t)-1) return 0;
    il = utf16to8(w, wl, u8, sizeof u8);
    iconv(cv, NULL, NULL, NULL, NULL);
    return iconv(cv, &ip, &il, &op, &ol) == (size_t)-1;
}

/* ---------- tables ---------- */

static int issyl(const char *s, int n) {
    for (int i = 0; i < nsyl; i++) if ((int)strlen(syl[i]) == n && !memcmp(syl[i], s, n)) return 1;
    return 0;
}

static Entry *add(const char *key, const jchar *w, int wl, int type, int freq, int en) {
    if (wl <= 0 || wl > MAXW || !key[0] || strlen(key) >= MAXK) return NULL;
    if (type != SYS)
        for (int i = 0; i < nents; i++) {
            Entry *e = &ents[i];
            if (e->type == type && e->en == en && !strcmp(e->key, key) && e->wl == wl && !memcmp(e->w, w, wl * 2)) {
                e->freq += freq;
                return e;
            }
        }
    if (nents == capents) {
        capents = capents ? capents * 2 : 1024;
        ents = realloc(ents, capents * sizeof(Entry));
    }
    Entry *e = &ents[nents++];
    strcpy(e->key, key);
    memcpy(e->w, w, wl * 2);
    e->wl = wl;
    e->type = type;
    e->freq = freq;
    e->en = en;
    return e;
}

/* One line: "key word word ..." (English: "word"), an all-digit token sets the count of the word before it. */
static void parseline(const char *s, long n, int type, int en) {
    char key[MAXK] = "";
    Entry *prev = NULL;
    long i = 0;
    if (n > 0 && s[0] == '#') return;
    for (int tok = 0; i < n; tok++) {
        while (i < n && (s[i] == ' ' || s[i] == '\t' || s[i] == '\r')) i++;
        long j = i;
        while (j < n && s[j] != ' ' && s[j] != '\t' && s[j] != '\r') j++;
        if (j == i) break;
        int digits = 1;
        for (long k = i; k < j; k++) digits &= s[k] >= '0' && s[k] <= '9';
        if (digits && tok > 0) {
            if (prev) prev->freq = atoi(s + i);
        } else if (en || tok == 0) {
            int k = 0;
            for (long m = i; m < j && k < MAXK - 1; m++) key[k++] = s[m] >= 'A' && s[m] <= 'Z' ? s[m] + 32 : s[m];
            key[k] = 0;
            if (en) {
                jchar w[MAXW];
                int wl = utf8to16(s + i, j - i, w, MAXW);
                prev = add(key, w, wl, type, type == SYS ? 0 : 1, 1);
            }
        } else {
            jchar w[MAXW];
            int wl = utf8to16(s + i, j - i, w, MAXW);
            prev = add(key, w, wl, type, type == SYS || type == CELL ? 0 : 1, 0);
        }
        i = j;
    }
}

static void load(const char *b, long n, int type, int en) {
    for (long i = 0; i < n;) {
        long e = i;
        while (e < n && b[e] != '\n') e++;
        parseline(b + i, e - i, type, en);
        i = e + 1;
    }
}

static char *readfile(const char *path, long *n) {
    FILE *f = fopen(path, "rb");
    if (!f) return NULL;
    fseek(f, 0, SEEK_END);
    *n = ftell(f);
    fseek(f, 0, SEEK_SET);
    char *b = malloc(*n + 1);
    *n = fread(b, 1, *n, f);
    b[*n] = 0;
    fclose(f);
    return b;
}

static int loadfile(const char *dir, const char *name, int type, int en) {
    char p[600];
    long n;
    snprintf(p, sizeof p, "%s%s", dir, name);
    char *b = readfile(p, &n);
    if (!b) return 0;
    load(b, n, type, en);
    free(b);
    return 1;
}

static void mkdirs(const char *dir) {
    char p[600];
    snprintf(p, sizeof p, "%s", dir);
    for (char *s = p + 1; *s; s++)
        if (*s == '/') { *s = 0; mkdir(p, 0700); *s = '/'; }
    mkdir(p, 0700);
}

static void savefile(const char *dir, const char *name, int type, int en) {
    char p[600], w8[200];
    snprintf(p, sizeof p, "%s%s", dir, name);
    mkdirs(dir);
    FILE *f = fopen(p, "w");
    if (!f) return;
    for (int i = 0; i < nents; i++) {
        Entry *e = &ents[i];
        if (e->type != type || e->en != en) continue;
        utf16to8(e->w, e->wl, w8, sizeof w8);
        if (en) fprintf(f, "%s\t%d\n", w8, e->freq);
        else fprintf(f, "%s\t%s\t%d\n", e->key, w8, e->freq);
    }
    fclose(f);
}

static void dropwords(int all) {
    int o = 0;
    for (int i = 0; i < nents; i++) if (!all && ents[i].type == SYS) ents[o++] = ents[i];
    nents = o;
}

/* Pinyin of each hanzi from the single-syllable system entries, joined by '. */
static int reverse(const jchar *w, int wl, char *out, int max) {
    int o = 0;
    out[0] = 0;
    for (int i = 0; i < wl; i++) {
        const char *py = NULL;
        for (int k = 0; k < nents && !py; k++)
            if (ents[k].type == SYS && !ents[k].en && !strchr(ents[k].key, '\'') && ents[k].wl == 1 && ents[k].w[0] == w[i]) py = ents[k].key;
        int len = py ? (int)strlen(py) : 1;
        if (o + len + 2 >= max) return -1;
        if (o && py && out[o - 1] != '\'') out[o++] = '\'';
        if (py) memcpy(out + o, py, len);
        else if (w[i] < 0x80) out[o] = w[i];
        else return -1;
        o += len;
        out[o] = 0;
    }
    return o;
}

/* ---------- candidates ---------- */

static void clearinput(void) {
    inlen = nsel = selused = ncand = ncodes = page = assoc = 0;
    memset(fixc, 0, sizeof fixc);
}

static int doassoc(const jchar *w, int wl);

static int status(void) { return 71 | (page + pagesize >= ncand ? 32 : 0); }

static void addcand(const char *key, const jchar *w, int wl, int type, int en, int used) {
    if (ncand >= MAXC || wl <= 0 || (!rarewords && !en && rare(w, wl))) return;
    for (int i = 0; i < ncand; i++) if (cands[i].wl == wl && !memcmp(cands[i].w, w, wl * 2)) return;
    Cand *c = &cands[ncand++];
    snprintf(c->key, MAXK, "%s", key);
    memcpy(c->w, w, wl * 2);
    c->wl = wl;
    c->type = type;
    c->en = en;
    c->used = used;
}

/* key letter f for the input key at i */
static int fits(char f, int i) {
    if (f < 'a' || f > 'z') return 0;
    return kb != 1 ? f == sx[i] : T9[f - 'a'] == sx[i] && (!fixc[smap[i]] || fixc[smap[i]] == f);
}

/* fuzzy pairs, bit b of IME_PARAM_FUZZY: initials (bits 0-6), then finals (bits 7-11) */
static const char *PAIRS[12][2] = { { "z", "zh" }, { "c", "ch" }, { "s", "sh" }, { "n", "l" }, { "h", "f" }, { "r", "l" },
    { "k", "g" }, { "ang", "an" }, { "eng", "en" }, { "ing", "in" }, { "iang", "ian" }, { "uang", "uan" } };

/* the correcting qwerty mode's swapped spellings count (off while exact spellings are grouped first) */
static int swaps = 1;

/* Spellings of syllable s (n letters): as written, with the other half of each fuzzy pair that is
   on, and in the correcting qwerty mode (keyboard 6) each also with its last two letters swapped. */
static int variants(const char *s, int n, char v[12][12]) {
    char ini[3] = "", fin[8];
    const char *inis[3] = { ini }, *fins[2] = { fin };
    int il = n >= 2 && s[1] == 'h' && strchr("zcs", s[0]) ? 2 : n && !strchr("aeiou", s[0]), ni = 1, nf = 1, nv = 0;
    if (n > 7) return 1;
    memcpy(ini, s, il);
    ini[il] = 0;
    memcpy(fin, s + il, n - il);
    fin[n - il] = 0;
    for (int b = 0; b < 12; b++)
        for (int side = 0; side < 2; side++)
            if (fuzzy >> b & 1 && !strcmp(b < 7 ? ini : fin, PAIRS[b][side])) {
                if (b < 7) inis[ni++] = PAIRS[b][!side];
                else fins[nf++] = PAIRS[b][!side];
            }
    for (int i = 0; i < ni; i++)
        for (int f = 0; f < nf; f++) {
            int len = snprintf(v[nv++], 12, "%s%s", inis[i], fins[f]);
            char *a = v[nv - 1], *b = v[nv];
            if (kb == 6 && swaps && len >= 2 && a[len - 1] != a[len - 2]) {
                memcpy(b, a, 12);
                b[len - 2] = a[len - 1];
                b[len - 1] = a[len - 2];
                nv++;
            }
        }
    return nv;
}

/* The syllables of key from p spell the input sx[i..k) (longer: spell it and go on), each as
   written or as another of its spellings. */
static int spell(const char *p, int i, int k, int longer) {
    char v[12][12];
    if (*p == '\'') return spell(p + 1, i, k, longer);
    if (!*p || i == k) return *p ? longer : i == k && !longer;
    int n = strcspn(p, "'"), nv = fuzzy || kb == 6 ? variants(p, n, v) : 1;
    for (int j = 0; j < nv; j++) {
        const char *s = j ? v[j] : p;
        int len = j ? (int)strlen(s) : n, m = 0;
        while (m < len && i + m < k && fits(s[m], i + m)) m++;
        if (m < len ? i + m == k && longer : spell(p + n, i + len, k, longer)) return 1;
    }
    return 0;
}

/* key spells exactly the first k input keys (longer: spells them and goes on) */
static int keymatch(const Entry *e, int k, int longer) {
    return !e->en && spell(e->key, 0, k, longer);
}

/* user and contact words first, most used first; then system and cell words in file order, those
   spelled exactly before those spelled with swapped letters */
static void group(int k, int longer) {
    int idx[MAXC], m = 0;
    int end = smap[k - 1] + 1;
    while (end < inlen && issep(in[end])) end++;
    for (int i = nents - 1; i >= 0 && m < MAXC; i--)
        if ((ents[i].type == USR || ents[i].type == CONTACT) && keymatch(&ents[i], k, longer)) {
            int j = m++;
            for (; j > 0 && ents[idx[j - 1]].freq < ents[i].freq; j--) idx[j] = idx[j - 1];
            idx[j] = i;
        }
    for (int j = 0; j < m; j++) addcand(ents[idx[j]].key, ents[idx[j]].w, ents[idx[j]].wl, ents[idx[j]].type, 0, end - selused);
    for (swaps = kb != 6; swaps < 2; swaps++)
        for (int i = 0; i < nents && ncand < MAXC; i++)
            if ((ents[i].type == SYS || ents[i].type == CELL) && keymatch(&ents[i], k, longer))
                addcand(ents[i].key, ents[i].w, ents[i].wl, ents[i].type, 0, end - selused);
    swaps = 1;
}

static void addcode(const char *c) {
    for (int i = 0; i < ncodes; i++) if (!strcmp(codes[i], c)) return;
    if (ncodes < 32) strcpy(codes[ncodes++], c);
}

/* 9-key: spellings for the first digits that have none fixed yet, syllables longest first, then letters */
static void buildcodes(void) {
    int p = 0;
    ncodes = 0;
    while (p < sn && fixc[smap[p]]) p++;
    codestart = p;
    if (p >= sn) return;
    for (int len = sn - p < 6 ? sn - p : 6; len >= 1; len--)
        for (int i = 0; i < nsyl; i++) {
            int ok = (int)strlen(syl[i]) == len;
            for (int k = 0; ok && k < len; k++) ok = T9[syl[i][k] - 'a'] == sx[p + k];
            if (ok) addcode(syl[i]);
        }
    for (char c = 'a'; c <= 'z'; c++)
        if (T9[c - 'a'] == sx[p]) { char s[2] = { c, 0 }; addcode(s); }
}

static void builden(void) {
    int up = in[0] >= 'A' && in[0] <= 'Z';
    if (kb != 1) {
        jchar w[MAXIN];
        for (int i = 0; i < inlen; i++) w[i] = in[i];
        addcand("", w, inlen < MAXW ? inlen : MAXW, 0, 1, inlen);
    }
    for (int pass = 0; pass < 2; pass++)
        for (int i = 0; i < nents && ncand < 64; i++) {
            Entry *e = &ents[i];
            if (!e->en || (pass == 0) != (e->type == USR) || (int)strlen(e->key) < inlen) continue;
            int ok = 1;
            for (int k = 0; ok && k < inlen; k++) {
                char c = e->key[k];
                if (kb != 1) ok = c == (in[k] >= 'A' && in[k] <= 'Z' ? in[k] + 32 : in[k]);
                else ok = c >= 'a' && c <= 'z' && T9[c - 'a'] == in[k];
            }
            if (!ok) continue;
            jchar w[MAXW];
            memcpy(w, e->w, e->wl * 2);
            if (up && w[0] >= 'a' && w[0] <= 'z') w[0] -= 32;
            addcand(e->key, w, e->wl, e->type, 1, inlen);
        }
    if (kb == 1 && !ncand) {
        jchar w[MAXIN];
        for (int i = 0; i < inlen; i++) w[i] = in[i];
        addcand("", w, inlen < MAXW ? inlen : MAXW, 0, 1, inlen);
    }
}

/* strokes: characters whose stroke order starts with the input ('6' any stroke), whole orders first */
static void buildbh(void) {
    for (int pass = 0; pass < 2; pass++)
        for (int i = 0; i < nstrokes && ncand < MAXC; i++) {
            const char *c = strokes[i].code;
            int k = 0;
            while (k < sn && c[k] && (sx[k] == '6' || c[k] == sx[k])) k++;
            if (k == sn && !c[k] == !pass) addcand("", strokes[i].w, strokes[i].wl, SYS, 0, inlen - selused);
        }
}

static void build(void) {
    ncand = ncodes = page = 0;
    sn = 0;
    for (int i = selused; i < inlen; i++)
        if (!issep(in[i])) { sx[sn] = in[i]; smap[sn++] = i; }
    if (!sn) return;
    if (isen()) { builden(); return; }
    if (isbh()) { buildbh(); return; }
    group(sn, 0);
    int full = ncand;
    /* mixed input: English words spelt as the whole qwerty input */
    for (int i = 0; hybrid && kb != 1 && i < nents; i++)
        if (ents[i].en && (int)strlen(ents[i].key) == sn && !strncmp(ents[i].key, sx, sn))
            addcand(ents[i].key, ents[i].w, ents[i].wl, ents[i].type, 1, inlen - selused);
    for (int k = sn - 1; k >= 1; k--) group(k, 0);
    if (!full) group(sn, 1);
    if (kb == 1) buildcodes();
}

/* ---------- composing and commit ---------- */

/* letters split into syllables by longest match, joined by ' */
static int segment(const char *s, char *out, int max) {
    int o = 0, n = strlen(s);
    for (int i = 0; i < n && o < max - 8;) {
        if (s[i] == '\'') {
            if (o && out[o - 1] != '\'') out[o++] = '\'';
            i++;
            continue;
        }
        int run = 0, best = 1;
        while (i + run < n && s[i + run] != '\'') run++;
        for (int len = run < 6 ? run : 6; len > 1; len--) if (issyl(s + i, len)) { best = len; break; }
        if (o && out[o - 1] != '\'') out[o++] = '\'';
        memcpy(out + o, s + i, best);
        o += best;
        i += best;
    }
    out[o] = 0;
    return o;
}

static int prefixlen(void) {
    int n = 0;
    for (int i = 0; i < nsel; i++) n += sel[i].wl;
    return n;
}

static int compose(jchar *out, int max) {
    int o = 0;
    char raw[MAXIN * 2 + 2], seg[MAXIN * 2 + 2];
    if (committed) {
        o = commitlen < max ? commitlen : max;
        memcpy(out, commit, o * 2);
        return cht ? convert(1, out, o, max) : o;
    }
    for (int i = 0; i < nsel; i++)
        for (int k = 0; k < sel[i].wl && o < max; k++) out[o++] = sel[i].w[k];
    if (cht) o = convert(1, out, o, max);
    if (!inlen) return o;
    if (isbh()) {
        static const jchar BH[6] = { 0x4E00, 0x4E28, 0x4E3F, 0x4E36, 0x4E5B, 0xFF0A };   /* 一丨丿丶乛＊ */
        for (int i = 0; i < inlen && o < max; i++) out[o++] = BH[in[i] - '1'];
        return o;
    }
    if (isen()) {
        for (int i = 0; i < inlen; i++)
            raw[i] = kb == 1 && ncand && i < (int)strlen(cands[0].key) ? cands[0].key[i] : in[i];
        raw[inlen] = 0;
        for (int i = 0; raw[i] && o < max; i++) out[o++] = raw[i];
        return o;
    }
    char top[MAXK] = "";
    if (ncand) flat(cands[0].key, top);
    int r = 0;
    for (int i = selused, j = 0; i < inlen; i++) {
        if (issep(in[i])) raw[r++] = '\'';
        else if (kb != 1) raw[r++] = in[i];
        else {
            char c = fixc[i] ? fixc[i] : j < (int)strlen(top) ? top[j] : 0;
            for (int k = 0; !c && k < 26; k++) if (T9[k] == in[i]) c = 'a' + k;
            raw[r++] = c ? c : in[i];
            j++;
        }
    }
    raw[r] = 0;
    segment(raw, seg, sizeof seg);
    for (int i = 0; seg[i] && o < max; i++) out[o++] = seg[i];
    return o;
}

static int docommit(const jchar *w, int wl) {
    clearinput();
    commitlen = wl < 300 ? wl : 300;
    memcpy(commit, w, commitlen * 2);
    committed = 1;
    return 15;
}

static void setlast(const jchar *w, int wl, int type, const char *py) {
    last.wl = wl < MAXW ? wl : MAXW;
    memcpy(last.w, w, last.wl * 2);
    last.type = type;
    snprintf(lastpy, sizeof lastpy, "%s", py);
}

/* prefix words, then the rest of the input: the top candidate (top) or the typed keys */
static int current(jchar *w, int top) {
    int n = 0, from = selused;
    for (int i = 0; i < nsel; i++) for (int k = 0; k < sel[i].wl && n < 200; k++) w[n++] = sel[i].w[k];
    if (top && ncand) {
        for (int k = 0; k < cands[0].wl; k++) w[n++] = cands[0].w[k];
        from += cands[0].used;
    }
    for (int i = from; i < inlen; i++) if (!issep(in[i])) w[n++] = in[i];
    return n;
}

static int learnen(const jchar *w, int wl) {
    char key[MAXK];
    if (wl < 2 || wl >= MAXK) return -1;
    for (int i = 0; i < wl; i++) {
        if (w[i] >= 0x80) return -1;
        key[i] = w[i] >= 'A' && w[i] <= 'Z' ? w[i] + 32 : w[i];
    }
    key[wl] = 0;
    for (int i = 0; i < nents; i++) if (ents[i].en && !strcmp(ents[i].key, key)) return 0;
    add(key, w, wl, USR, 1, 1);
    return 0;
}

static int pick(int i) {
    if (i < 0 || i >= ncand) return 0;
    Cand c = cands[i];
    if (assoc || isen() || ishw() || isbh()) {
        char py[128] = "";
        if (!c.en && reverse(c.w, c.wl, py, sizeof py) < 0) py[0] = 0;
        if (c.en && kb != 1 && c.type == 0) learnen(c.w, c.wl);
        setlast(c.w, c.wl, c.type, py);
        return docommit(c.w, c.wl);
    }
    sel[nsel++] = c;
    selused += c.used;
    if (selused < inlen) { build(); return status(); }
    jchar w[300];
    char key[200] = "";
    int wl = current(w, 0);
    for (int k = 0; k < nsel; k++) {
        if (k) strncat(key, "'", sizeof key - strlen(key) - 1);
        strncat(key, sel[k].key, sizeof key - strlen(key) - 1);
    }
    if (nsel >= 2) add(key, w, wl, USR, 1, 0);
    else if (c.type == USR || c.type == CONTACT) add(key, w, wl, c.type, 1, 0);
    setlast(w, wl, nsel >= 2 ? USR : c.type, key);
    return docommit(w, wl);
}

static int pickcode(int i) {
    if (i < 0 || i >= ncodes) return 0;
    for (int k = 0; codes[i][k] && codestart + k < sn; k++) fixc[smap[codestart + k]] = codes[i][k];
    build();
    return status();
}

static int backspace(void) {
    if (!inlen) return 0;
    if (nsel) {
        nsel--;
        selused -= sel[nsel].used;
    } else {
        fixc[--inlen] = 0;
        if (!inlen) { clearinput(); return 7; }
    }
    build();
    return status();
}

static int append(int c) {
    if (inlen < MAXIN && !(inlen && issep(c) && issep(in[inlen - 1]))) in[inlen++] = c;
    build();
    return status();
}

static int passthrough(int c) {
    jchar w[300];
    if (c < 32 || c == 127 || c > 0xFFFF) return 0;
    int n = inlen ? current(w, 1) : 0;
    w[n++] = c;
    return docommit(w, n);
}

static int commitcmd(int how) {
    jchar w[300];
    int n = 0;
    if (!inlen) return 0;
    if (how == 2) { for (int i = 0; i < inlen; i++) if (!issep(in[i])) w[n++] = in[i]; }
    else n = current(w, how == 1);
    return docommit(w, n);
}

static int key(int c) {
    if (c == -5 || c == 8) return backspace();
    if (c == 10 || c == 13) return commitcmd(0);
    if (c == ' ' && inlen && (ispy() || isbh())) return ncand ? pick(0) : commitcmd(0);
    if (isbh()) {
        if (c >= '1' && c <= '6') return append(c);
    } else if (isen()) {
        int letter = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
        if ((kb != 1 && (letter || (c == '\'' && inlen))) || (kb == 1 && c >= '2' && c <= '9')) return append(c);
    } else if (ispy()) {
        if (kb != 1 && c >= 'A' && c <= 'Z') c += 32;
        if (kb != 1 ? c >= 'a' && c <= 'z' : c >= '2' && c <= '9') return append(c);
        if (inlen && issep(c)) return append(c);
    }
    return passthrough(c);
}

static int handle(int c, int arg) {
    switch (c) {
    case -222:
        if (page + pagesize >= ncand) return 32;
        page += pagesize;
        return 18 | (page + pagesize >= ncand ? 32 : 0);
    case -223:
        if (page <= 0) return 0;
        page = page > pagesize ? page - pagesize : 0;
        return 18 | (page + pagesize >= ncand ? 32 : 0) | (page ? 0 : 64);
    case -254:
        if ((arg & 0xFF) == 1) return 1;
        if (assoc) {
            jchar w[MAXW];
            memcpy(w, assocw, assocwl * 2);
            return doassoc(w, assocwl);
        }
        if (!inlen) return 0;
        build();
        return status();
    case -255:
        return arg & 0x1000000 ? pickcode(arg & 0xFFFFFF) : pick(arg);
    case -221:
        page = 0;
        return 0;
    }
    committed = 0;
    if (assoc) ncand = page = assoc = 0;
    if (c >= 0 && c <= 2) return commitcmd(c);
    return key(c);
}

/* follow-ups: the rest of phrases starting with w, else with its last char; user words first */
static int doassoc(const jchar *w, int wl) {
    clearinput();
    committed = 0;
    if (!predict || wl <= 0 || wl > MAXW) return 0;
    assocwl = wl;
    memcpy(assocw, w, wl * 2);
    for (int pl = wl; pl >= 1 && !ncand; pl = pl > 1 ? 1 : 0)
        for (int pass = 0; pass < 2; pass++)
            for (int k = 0; k < nents && ncand < 64; k++) {
                Entry *e = &ents[pass ? k : nents - 1 - k];
                int user = e->type == USR || e->type == CONTACT;
                if (e->en || user != !pass || e->wl <= pl || memcmp(e->w, w + wl - pl, pl * 2)) continue;
                addcand("", e->w + pl, e->wl - pl, e->type, 0, 0);
            }
    if (!ncand) return 0;
    assoc = 1;
    return status();
}

/* ---------- dictionaries ---------- */

static void save(void) {
    if (!ready || !dcommon[0]) return;
    savefile(dcommon, "sgim_usr.bin", USR, 0);
    savefile(dcommon, "sgim_cm.bin", CONTACT, 0);
    savefile(dcommon, "sys_en_usr26.bin", USR, 1);
    if (dirtycell) savefile(duser, "sgim_cell.bin", CELL, 0);
    dirtycell = 0;
}

static void release(int savefirst) {
    if (savefirst) save();
    dropwords(0);
    clearinput();
    committed = 0;
    lastpy[0] = 0;
    last.wl = 0;
    ready = dirtycell = 0;
}

static void init(void) {
    if (ready) release(0);
    loadfile(dcommon, "sgim_usr.bin", USR, 0);
    loadfile(dcommon, "sgim_cm.bin", CONTACT, 0);
    loadfile(dcommon, "sys_en_usr26.bin", USR, 1);
    if (!loadfile(duser, "sgim_cell.bin", CELL, 0) && rawcell) load(rawcell, rawcelllen, CELL, 0);
    ready = 1;
}

static void freeall(void) {
    dropwords(1);
    free(rawcell);
    rawcell = NULL;
    rawcelllen = nsyl = ready = 0;
}

/* The lines after the "..." line of Debian's rime dictionary name, "word<TAB>code[<TAB>weight]",
   each handed to f; the file's buffer (the codes point into it) is returned for the caller to free. */
static char *rime(const char *name, void (*f)(const char *word, char *code, int weight)) {
    char p[600], *b, *line, *save = NULL;
    long n;
    snprintf(p, sizeof p, RIME "%s", name);
    if (!(b = readfile(p, &n)) || !(line = strstr(b, "\n...\n"))) return b;
    for (line = strtok_r(line + 5, "\n", &save); line; line = strtok_r(NULL, "\n", &save)) {
        char *code = strchr(line, '\t'), *weight;
        if (line[0] == '#' || !code) continue;
        *code++ = 0;
        if ((weight = strchr(code, '\t'))) *weight++ = 0;
        f(line, code, weight ? atoi(weight) : 0);
    }
    return b;
}

/* pinyin_simp: syllables joined by ', each character's weights summed for the stroke ranking */
static void rimeword(const char *word, char *code, int weight) {
    jchar w[MAXW];
    int wl = utf8to16(word, strlen(word), w, MAXW);
    for (char *c = code; *c; c++) if (*c == ' ') *c = '\'';
    if (add(code, w, wl, SYS, weight, 0) && wl == 1) cfreq[w[0]] += weight;
}

/* stroke: h s p n z become the stroke keys 1 to 5 */
static void rimestroke(const char *word, char *code, int weight) {
    jchar w[2];
    int wl = utf8to16(word, strlen(word), w, 2);
    if (wl < 1) return;
    for (char *c = code; *c; c++) {
        const char *k = strchr("hspnz", *c);
        if (k) *c = '1' + (k - "hspnz");
    }
    if (nstrokes % 4096 == 0) strokes = realloc(strokes, (nstrokes + 4096) * sizeof(Stroke));
    strokes[nstrokes++] = (Stroke){ code, { w[0], wl > 1 ? w[1] : 0 }, wl, wl == 1 ? cfreq[w[0]] : 0 };
}

/* by weight, ties in a fixed order */
static int byweight(const void *x, const void *y) {
    const Entry *a = x, *b = y;
    int r = b->freq - a->freq;
    return r ? r : (r = strcmp(a->key, b->key)) ? r : memcmp(a->w, b->w, (a->wl < b->wl ? a->wl : b->wl) * 2);
}

/* by weight, then shorter stroke orders first */
static int strokeorder(const void *x, const void *y) {
    const Stroke *a = x, *b = y;
    int r = b->freq - a->freq;
    if (!r) r = (int)strlen(a->code) - (int)strlen(b->code);
    return r ? r : (r = strcmp(a->code, b->code)) ? r : a->w[0] - b->w[0];
}

/* Raw dictionaries in the index order of IMEInterface$DictionaryManager: 3 sgim_cell, 4 sgim_py, 5 sgim_sys, 11 sys_en;
   then the rime pinyin words by weight and, once, the rime strokes. */
static void opentables(char **b, long *n, const char *common, const char *user) {
    freeall();
    snprintf(dcommon, sizeof dcommon, "%s", common ? common : "");
    snprintf(duser, sizeof duser, "%s", user ? user : "");
    if (b[4]) load(b[4], n[4], SYS, 0);
    if (b[5]) load(b[5], n[5], SYS, 0);
    int from = nents;
    memset(cfreq, 0, sizeof cfreq);
    free(rime("pinyin_simp.dict.yaml", rimeword));
    qsort(ents + from, nents - from, sizeof(Entry), byweight);
    if (!strokebuf && (strokebuf = rime("stroke.dict.yaml", rimestroke))) qsort(strokes, nstrokes, sizeof(Stroke), strokeorder);
    if (b[11]) load(b[11], n[11], SYS, 1);
    for (int i = 0; i < nents && nsyl < 600; i++) {
        Entry *e = &ents[i];
        int ok = !e->en && strlen(e->key) < 8;
        for (const char *c = e->key; ok && *c; c++) ok = *c >= 'a' && *c <= 'z';
        if (ok && !issyl(e->key, strlen(e->key))) strcpy(syl[nsyl++], e->key);
    }
    rawcell = b[3];
    rawcelllen = n[3];
    b[3] = NULL;
    init();
}

/* The stand-in's .scel: "# name:", "# category:", "# description:", "# examples:" lines, then sgim_py lines. */
static int scel(const char *path, char *field[4], FILE *out) {
    static const char *names[4] = { "# name:", "# category:", "# description:", "# examples:" };
    long n;
    int count = 0;
    char *b = readfile(path, &n);
    if (!b) return -1;
    if (strncmp(b, names[0], strlen(names[0]))) { free(b); return -1; }
    for (long i = 0; i < n;) {
        long e = i;
        while (e < n && b[e] != '\n') e++;
        b[e] = 0;
        if (e > i && b[e - 1] == '\r') b[e - 1] = 0;
        char *line = b + i;
        for (int f = 0; f < 4; f++)
            if (field && !strncmp(line, names[f], strlen(names[f]))) {
                const char *v = line + strlen(names[f]);
                while (*v == ' ') v++;
                snprintf(field[f], 600, "%s", v);
            }
        if (line[0] && line[0] != '#') {
            char *save = NULL, *k = strtok_r(line, " \t", &save), *w;
            while ((w = strtok_r(NULL, " \t", &save))) {
                if (out) fprintf(out, "%s\t%s\n", k, w);
                count++;
            }
        }
        i = e + 1;
    }
    free(b);
    return field && !field[0][0] ? -1 : count;
}

/* ---------- JNI ---------- */

#define LOCK pthread_mutex_lock(&mu)
#define UNLOCK pthread_mutex_unlock(&mu)

static void j_setup(JNIEnv *env, jobject o) {
    LOCK;
    freeall();
    clearinput();
    committed = 0;
    imetype = kb = 2;
    pagesize = 32;
    predict = hybrid = rarewords = 1;
    fuzzy = cht = 0;
    UNLOCK;
}

static void j_finalize(JNIEnv *env, jobject o) { /* a newer instance may own the state: nothing to free */ }

static const char *FILES[15] = { "rand.bin", "sgim_bh.bin", "sgim_bhsys.bin", "sgim_cell.bin", "sgim_py.bin", "sgim_sys.bin", "sgim_smile.bin",
    "sgim_sw_sys.bin", "sgim_symbol.bin", "sgim_tb.bin", "sgim_ui.bin", "sys_en.bin", "trid.bin", "sgim_hb.bin", "trid_to_sim.bin" };

static jint openboth(JNIEnv *env, jstring common, jstring user, jstring sys, jobjectArray fds, jlongArray offs, jlongArray lens) {
    char *b[15] = { 0 };
    long n[15] = { 0 };
    const char *c = common ? (*env)->GetStringUTFChars(env, common, NULL) : NULL;
    const char *u = user ? (*env)->GetStringUTFChars(env, user, NULL) : NULL;
    const char *s = sys ? (*env)->GetStringUTFChars(env, sys, NULL) : NULL;
    int cnt = fds ? (*env)->GetArrayLength(env, fds) : 15;
    jfieldID fid = NULL;
    if (fds) {
        jclass fc = (*env)->FindClass(env, "java/io/FileDescriptor");
        fid = (*env)->GetFieldID(env, fc, "descriptor", "I");   /* Android */
        if (!fid) { (*env)->ExceptionClear(env); fid = (*env)->GetFieldID(env, fc, "fd", "I"); }   /* JDK */
        if (!fid) (*env)->ExceptionClear(env);
    }
    for (int i = 0; i < 15 && i < cnt; i++) {
        if (i != 3 && i != 4 && i != 5 && i != 11) continue;
        if (fds) {
            jobject fd = (*env)->GetObjectArrayElement(env, fds, i);
            jlong off = 0, len = 0;
            if (!fd || !fid || (*env)->GetArrayLength(env, offs) <= i || (*env)->GetArrayLength(env, lens) <= i) continue;
            (*env)->GetLongArrayRegion(env, offs, i, 1, &off);
            (*env)->GetLongArrayRegion(env, lens, i, 1, &len);
            b[i] = malloc(len + 1);
            n[i] = len > 0 ? pread((*env)->GetIntField(env, fd, fid), b[i], len, off) : 0;
            if (n[i] < 0) n[i] = 0;
        } else if (s) {
            char p[600];
            snprintf(p, sizeof p, "%s%s", s, FILES[i]);
            b[i] = readfile(p, &n[i]);
        }
    }
    LOCK;
    opentables(b, n, c, u);
    UNLOCK;
    for (int i = 0; i < 15; i++) free(b[i]);
    if (c) (*env)->ReleaseStringUTFChars(env, common, c);
    if (u) (*env)->ReleaseStringUTFChars(env, user, u);
    if (s) (*env)->ReleaseStringUTFChars(env, sys, s);
    return nents ? 0 : -1;
}

static jint j_open3(JNIEnv *env, jobject o, jstring c, jstring u, jstring s) { return openboth(env, c, u, s, NULL, NULL, NULL); }
static jint j_open6(JNIEnv *env, jobject o, jstring c, jstring u, jstring s, jobjectArray f, jlongArray off, jlongArray len) {
    return openboth(env, c, u, s, f, off, len);
}
static void j_init(JNIEnv *env, jobject o) { LOCK; init(); UNLOCK; }
static void j_releaseZ(JNIEnv *env, jobject o, jboolean save) { LOCK; release(save); UNLOCK; }
static void j_release(JNIEnv *env, jobject o) { LOCK; release(1); freeall(); UNLOCK; }
static void j_save(JNIEnv *env, jobject o) { LOCK; save(); UNLOCK; }
static void j_reset(JNIEnv *env, jobject o) { LOCK; clearinput(); committed = 0; UNLOCK; }

static jint j_setMode(JNIEnv *env, jobject o, jint mode) {
    LOCK;
    imetype = (signed char)(mode & 0xFF);
    kb = mode >> 16 & 0xFF;
    clearinput();
    committed = 0;
    UNLOCK;
    return 0;
}

static jint j_handleKey(JNIEnv *env, jobject o, jint c, jint arg) {
    LOCK;
    int r = ready ? handle(c, arg) : 0;
    UNLOCK;
    return r;
}

static jint j_handleChars(JNIEnv *env, jobject o, jcharArray a, jint len) {
    int r = 0, n = a ? (*env)->GetArrayLength(env, a) : 0;
    jchar buf[MAXC];
    if (len < n) n = len;
    if (n > MAXC) n = MAXC;
    if (n > 0) (*env)->GetCharArrayRegion(env, a, 0, n, buf);
    LOCK;
    if (ready && ishw()) {
        committed = 0;
        clearinput();
        for (int i = 0; i < n; i++) addcand("", &buf[i], 1, 1, 0, 0);
        r = ncand ? status() : 0;
    } else
        for (int i = 0; ready && i < n; i++) r |= handle(buf[i], 0);
    UNLOCK;
    return r;
}

static jint putchars(JNIEnv *env, jcharArray a, const jchar *s, int n, int max) {
    int cap = a ? (*env)->GetArrayLength(env, a) : 0;
    if (n > cap) n = cap;
    if (n > max) n = max;
    if (n > 0) (*env)->SetCharArrayRegion(env, a, 0, n, s);
    return n > 0 ? n : 0;
}

static jint j_composing(JNIEnv *env, jobject o, jcharArray a, jint size) {
    jchar buf[400];
    LOCK;
    int n = compose(buf, 128);
    UNLOCK;
    return putchars(env, a, buf, n, size);
}

static jint j_inputText(JNIEnv *env, jobject o, jcharArray a) {
    jchar buf[MAXIN];
    LOCK;
    int n = committed ? 0 : inlen;
    for (int i = 0; i < n; i++) buf[i] = in[i];
    UNLOCK;
    return putchars(env, a, buf, n, 1024);
}

static jint j_candidates(JNIEnv *env, jobject o, jcharArray a, jint maxLen, jint count, jint type) {
    jchar buf[4096];
    int cap = a ? (*env)->GetArrayLength(env, a) : 0, o2 = 0, n = 0, lim = maxLen > 1 ? maxLen - 1 : 1;
    if (cap > 4096) cap = 4096;
    LOCK;
    if (type == 4) {
        for (int i = 0; i < ncodes && n < count; i++, n++) {
            int len = strlen(codes[i]) < (size_t)lim ? (int)strlen(codes[i]) : lim;
            if (o2 + 1 + len > cap) break;
            buf[o2++] = len;
            for (int k = 0; k < len; k++) buf[o2++] = codes[i][k];
        }
    } else {
        if (count > 0) pagesize = count;
        for (int i = page; i < ncand && n < count; i++, n++) {
            jchar w[MAXW * 2];
            int wl = cands[i].wl;
            memcpy(w, cands[i].w, wl * 2);
            if (cht) wl = convert(1, w, wl, MAXW * 2);
            int len = wl < lim ? wl : lim;
            if (o2 + 1 + len > cap) break;
            buf[o2++] = len;
            memcpy(buf + o2, w, len * 2);
            o2 += len;
        }
    }
    UNLOCK;
    if (o2 > 0) (*env)->SetCharArrayRegion(env, a, 0, o2, buf);
    return n;
}

static jint j_commitPinyin(JNIEnv *env, jobject o, jcharArray a, jint max) {
    jchar buf[128];
    LOCK;
    int n = strlen(lastpy);
    for (int i = 0; i < n; i++) buf[i] = lastpy[i];
    UNLOCK;
    return putchars(env, a, buf, n, max);
}

static jint j_invalidatePinyin(JNIEnv *env, jobject o) { LOCK; lastpy[0] = 0; UNLOCK; return 0; }

static jint j_composingInfo(JNIEnv *env, jobject o, jint t) {
    jchar buf[400];
    LOCK;
    int n = compose(buf, 128), r = 0;
    if (t == 1) r = n;
    else if (t == 2) r = committed ? commitlen : prefixlen() < n ? prefixlen() : n;
    else if (t == 3) r = n ? buf[n - 1] : 0;
    else if (t == 4) r = n && buf[n - 1] == '\'';
    UNLOCK;
    return r;
}

static jint j_candidateInfo(JNIEnv *env, jobject o, jint i, jint t) {
    LOCK;
    int r = t == 1 && i >= 0 && i < ncand ? cands[i].type : 0;
    UNLOCK;
    return r;
}

static jint j_deleteWord(JNIEnv *env, jobject o, jint i) {
    int r = -1;
    LOCK;
    if (i >= 0 && i < ncand && cands[i].type >= USR) {
        Cand *c = &cands[i];
        int m = 0;
        for (int k = 0; k < nents; k++) {
            Entry *e = &ents[k];
            if (e->type == c->type && e->en == c->en && !strcmp(e->key, c->key) && (c->en || (e->wl == c->wl && !memcmp(e->w, c->w, c->wl * 2)))) {
                r = 0;
                continue;
            }
            ents[m++] = *e;
        }
        nents = m;
        if (c->type == CELL && !r) dirtycell = 1;
    }
    UNLOCK;
    return r;
}

static jint j_associate(JNIEnv *env, jobject o, jstring s) {
    jchar w[MAXW];
    int n = s ? (*env)->GetStringLength(env, s) : 0, r = 0;
    if (n > MAXW) n = MAXW;
    if (n > 0) (*env)->GetStringRegion(env, s, 0, n, w);
    LOCK;
    if (cht) n = convert(0, w, n, MAXW);
    if (ready) r = doassoc(w, n);
    UNLOCK;
    return r;
}

static jboolean j_isLastPage(JNIEnv *env, jobject o) { LOCK; int r = page + pagesize >= ncand; UNLOCK; return r; }
static jint j_isFull(JNIEnv *env, jobject o) { LOCK; int r = inlen >= MAXIN; UNLOCK; return r; }
static jint j_uncommitted(JNIEnv *env, jobject o) { LOCK; int r = committed ? 0 : inlen - selused; UNLOCK; return r; }
static jint j_setHardHB(JNIEnv *env, jobject o, jboolean b) { return 0; }

static jint j_setParameter(JNIEnv *env, jobject o, jint t, jint v) {
    LOCK;
    if (t == 2) fuzzy = v;          /* IME_PARAM_FUZZY: the pairs' bits */
    if (t == 3) predict = v != 0;   /* IME_PARAM_PREDICTION: 0 turns association off */
    if (t == 6) cht = v != 0;       /* IME_PARAM_ENABLE_CHT */
    if (t == 14) hybrid = v != 0;   /* IME_PARAM_HYBRID_MODE */
    if (t == 15) rarewords = v != 0;   /* IME_PARAM_RARE_WORDS_SHOW */
    UNLOCK;
    return 0;
}

static jint learn(const jchar *w, int wl, const char *code, int freq) {
    char key[MAXK], raw[MAXK];
    int k = 0;
    if (wl <= 0 || wl > MAXW) return -1;
    if (!code) {
        if (reverse(w, wl, key, sizeof key) <= 0) return -1;
    } else {
        for (; *code && k < MAXK - 1; code++) {
            char c = *code >= 'A' && *code <= 'Z' ? *code + 32 : *code;
            if ((c >= 'a' && c <= 'z') || c == '\'') raw[k++] = c;
        }
        raw[k] = 0;
        if (!k || segment(raw, key, sizeof key) <= 0) return -1;
    }
    return add(key, w, wl, freq == 767 ? CONTACT : USR, 1, 0) ? 0 : -1;
}

static jint j_learnWord(JNIEnv *env, jobject o, jstring word, jstring code, jint freq) {
    jchar w[MAXW];
    int n = word ? (*env)->GetStringLength(env, word) : 0, r = -1;
    const char *c = code ? (*env)->GetStringUTFChars(env, code, NULL) : NULL;
    if (n > 0 && n <= MAXW) {
        (*env)->GetStringRegion(env, word, 0, n, w);
        LOCK;
        if (ready) r = learn(w, n, c, freq);
        UNLOCK;
    }
    if (c) (*env)->ReleaseStringUTFChars(env, code, c);
    return r;
}

static jint j_learnRecord(JNIEnv *env, jobject o, jbyteArray a) {
    unsigned char b[816] = { 0 };
    jchar w[MAXW];
    char py[260];
    int n = a ? (*env)->GetArrayLength(env, a) : 0, r = -1;
    if (n < 12) return -1;
    (*env)->GetByteArrayRegion(env, a, 0, n < 816 ? n : 816, (jbyte *)b);
    int wl = b[4] | b[5] << 8, pl = b[6] | b[7] << 8, type = b[8] | b[9] << 8 | b[10] << 16 | b[11] << 24;
    if (memcmp(b, "WD01", 4) || wl < 1 || wl > MAXW || pl > 255) return -1;
    for (int i = 0; i < wl; i++) w[i] = b[12 + 2 * i] | b[13 + 2 * i] << 8;
    memcpy(py, b + 76, pl);
    py[pl] = 0;
    LOCK;
    if (ready) r = pl ? learn(w, wl, py, type == CONTACT ? 767 : 0) : learnen(w, wl);
    UNLOCK;
    return r;
}

static void j_wordData(JNIEnv *env, jobject o, jbyteArray a) {
    unsigned char b[816] = { 0 };
    int cap = a ? (*env)->GetArrayLength(env, a) : 0;
    LOCK;
    if (last.wl > 0) {
        int pl = strlen(lastpy);
        memcpy(b, "WD01", 4);
        b[4] = last.wl;
        b[6] = pl;
        b[8] = last.type == CONTACT ? CONTACT : USR;
        for (int i = 0; i < last.wl; i++) { b[12 + 2 * i] = last.w[i] & 0xFF; b[13 + 2 * i] = last.w[i] >> 8; }
        memcpy(b + 76, lastpy, pl);
    }
    UNLOCK;
    if (cap > 0) (*env)->SetByteArrayRegion(env, a, 0, cap < 816 ? cap : 816, (jbyte *)b);
}

static jstring j_textPinyin(JNIEnv *env, jobject o, jstring s) {
    if (!s) return NULL;
    int n = (*env)->GetStringLength(env, s), o2 = 0;
    jchar *w = malloc((n + 1) * 2), *out = malloc((n * 8 + 1) * 2);
    (*env)->GetStringRegion(env, s, 0, n, w);
    LOCK;
    for (int i = 0; i < n; i++) {
        char py[16];
        if (reverse(&w[i], 1, py, sizeof py) > 0 && w[i] >= 0x80) {
            if (o2 && out[o2 - 1] != '\'') out[o2++] = '\'';
            for (int k = 0; py[k]; k++) out[o2++] = py[k];
        } else out[o2++] = w[i];
    }
    UNLOCK;
    jstring r = (*env)->NewString(env, out, o2);
    free(w);
    free(out);
    return r;
}

static void j_suggestEN(JNIEnv *env, jobject o, jcharArray a) {
    int cap = a ? (*env)->GetArrayLength(env, a) : 0, cnt[26] = { 0 };
    jchar lv[26] = { 0 };
    if (cap < 26) return;
    LOCK;
    for (int i = 0; isen() && kb != 1 && i < nents; i++) {
        Entry *e = &ents[i];
        int ok = e->en && (int)strlen(e->key) > inlen;
        for (int k = 0; ok && k < inlen; k++) ok = e->key[k] == (in[k] >= 'A' && in[k] <= 'Z' ? in[k] + 32 : in[k]);
        if (ok && e->key[inlen] >= 'a' && e->key[inlen] <= 'z') cnt[e->key[inlen] - 'a']++;
    }
    UNLOCK;
    for (int i = 0; i < 26; i++) lv[i] = cnt[i] >= 8 ? 3 : cnt[i] >= 3 ? 2 : cnt[i] ? 1 : 0;
    (*env)->SetCharArrayRegion(env, a, 0, 26, lv);
}

static int pathof(JNIEnv *env, jbyteArray a, char *p, int max) {
    int n = a ? (*env)->GetArrayLength(env, a) : 0;
    if (n <= 0 || n >= max) return 0;
    (*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *)p);
    p[n] = 0;
    return n;
}

static jint j_scelInfo(JNIEnv *env, jobject o, jbyteArray path, jcharArray info) {
    char p[1024], f0[600] = "", f1[600] = "", f2[600] = "", f3[600] = "", *field[4] = { f0, f1, f2, f3 };
    jchar buf[2600];
    int n = 0, cap = info ? (*env)->GetArrayLength(env, info) : 0;
    if (!pathof(env, path, p, sizeof p)) return -1;
    int count = scel(p, field, NULL);
    if (count < 0) return -1;
    for (int f = 0; f < 4; f++) {
        jchar w[600];
        int len = utf8to16(field[f], strlen(field[f]), w, 599);
        if (!len) w[len++] = ' ';
        if (n + 1 + len > 2599 || n + 1 + len > cap) break;
        buf[n++] = len;
        memcpy(buf + n, w, len * 2);
        n += len;
    }
    if (n > 0) (*env)->SetCharArrayRegion(env, info, 0, n, buf);
    return count;
}

static jint j_buildCell(JNIEnv *env, jobject o, jobjectArray files, jint num, jint bufSize, jint maxBufSize, jstring outDir, jbyteArray info) {
    char p[1024], out[600];
    unsigned char ib[4096] = { 0 };
    int built = 0, failed = 0, ip = 0, cnt = files ? (*env)->GetArrayLength(env, files) : 0;
    const char *d = outDir ? (*env)->GetStringUTFChars(env, outDir, NULL) : NULL;
    if (!d) return -1;
    snprintf(out, sizeof out, "%ssgim_cell.bin", d);
    mkdirs(d);
    char *tmp = NULL;
    size_t tmplen = 0;
    FILE *f = open_memstream(&tmp, &tmplen);
    for (int i = 0; i < num && i < cnt; i++) {
        jbyteArray a = (*env)->GetObjectArrayElement(env, files, i);
        int n = pathof(env, a, p, sizeof p);
        if (n == 0 || n > 127 || ip + 1 + n >= 4095) { failed++; continue; }
        long before = ftell(f);
        char f0[600] = "", f1[600] = "", f2[600] = "", f3[600] = "", *field[4] = { f0, f1, f2, f3 };
        if (scel(p, field, f) < 0) { fseek(f, before, SEEK_SET); failed++; continue; }
        ib[ip++] = n;
        memcpy(ib + ip, p, n);
        ip += n;
        built++;
    }
    long size = ftell(f);
    fclose(f);
    if (built) {
        FILE *w = fopen(out, "w");
        if (w) { fwrite(tmp, 1, size, w); fclose(w); }
        else built = 0;
    }
    free(tmp);
    (*env)->ReleaseStringUTFChars(env, outDir, d);
    if (!built) return -1;
    if (info) (*env)->SetByteArrayRegion(env, info, 0, (*env)->GetArrayLength(env, info) < 4096 ? (*env)->GetArrayLength(env, info) : 4096, (jbyte *)ib);
    return failed;
}

static jint j_cloudParam(JNIEnv *env, jobject o, jbyteArray a, jint len) {
    jbyte buf[256];
    jchar w[400];
    int n = 1;
    LOCK;
    int ok = ispy() && inlen && !committed;
    if (ok) {
        for (int i = 0; i < nsel; i++) {
            for (int k = 0; sel[i].key[k] && n < 250; k++) buf[n++] = sel[i].key[k];
            buf[n++] = '\'';
        }
        int wl = compose(w, 128);
        for (int i = prefixlen(); i < wl && n < 250; i++) buf[n++] = (jbyte)w[i];
    }
    UNLOCK;
    if (!ok || n > len || n > (*env)->GetArrayLength(env, a)) return -1;
    buf[0] = n;
    (*env)->SetByteArrayRegion(env, a, 0, n, buf);
    return 0;
}

static jint j_cloudPredict(JNIEnv *env, jobject o, jbyteArray a, jint len, jcharArray out) {
    jchar buf[380], w[380];
    int cap = (*env)->GetArrayLength(env, out), o2 = 1, count = 0;
    if (cap > 380) cap = 380;
    jbyte *d = (*env)->GetByteArrayElements(env, a, NULL);
    for (int i = 0, e; i < len; i = e + 1) {
        for (e = i; e < len && d[e] != '\n'; e++);
        int end = e > i && d[e - 1] == '\r' ? e - 1 : e;
        int wl = utf8to16((const char *)d + i, end - i, w, 379);
        if (!wl) continue;
        if (o2 + wl + 1 > cap) break;
        memcpy(buf + o2, w, wl * 2);
        o2 += wl;
        buf[o2++] = 0;
        count++;
    }
    (*env)->ReleaseByteArrayElements(env, a, d, JNI_ABORT);
    buf[0] = count;
    (*env)->SetCharArrayRegion(env, out, 0, o2, buf);
    return 0;
}

static JNINativeMethod methods[] = {
    { "native_setup", "()V", (void *)j_setup },
    { "native_finalize", "()V", (void *)j_finalize },
    { "open", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I", (void *)j_open3 },
    { "open", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;[Ljava/io/FileDescriptor;[J[J)I", (void *)j_open6 },
    { "init", "()V", (void *)j_init },
    { "release", "(Z)V", (void *)j_releaseZ },
    { "release", "()V", (void *)j_release },
    { "saveUserDict", "()V", (void *)j_save },
    { "getTextPinyin", "(Ljava/lang/String;)Ljava/lang/String;", (void *)j_textPinyin },
    { "getInputTextNative", "([C)I", (void *)j_inputText },
    { "getCandidatesNative", "([CIII)I", (void *)j_candidates },
    { "getCommitWordPinyinNative", "([CI)I", (void *)j_commitPinyin },
    { "getComposingTextNative", "([CI)I", (void *)j_composing },
    { "setModeNative", "(I)I", (void *)j_setMode },
    { "getNextSuggestKeyEN", "([C)V", (void *)j_suggestEN },
    { "handleInputNative", "([CI)I", (void *)j_handleChars },
    { "handleInputNative", "(II)I", (void *)j_handleKey },
    { "resetNative", "()V", (void *)j_reset },
    { "getScelInfo", "([B[C)I", (void *)j_scelInfo },
    { "buildCellDict", "([[BIIILjava/lang/String;[B)I", (void *)j_buildCell },
    { "invalidateCommitWordPinyinNative", "()I", (void *)j_invalidatePinyin },
    { "cloudPredict", "([BI[C)I", (void *)j_cloudPredict },
    { "setParameter", "(II)I", (void *)j_setParameter },
    { "deleteWord", "(I)I", (void *)j_deleteWord },
    { "setHardHBEnable", "(Z)I", (void *)j_setHardHB },
    { "getComposingInfo", "(I)I", (void *)j_composingInfo },
    { "getCandidateInfo", "(II)I", (void *)j_candidateInfo },
    { "getUnCommittedLengthNative", "()I", (void *)j_uncommitted },
    { "associate", "(Ljava/lang/String;)I", (void *)j_associate },
    { "isComposingFullNative", "()I", (void *)j_isFull },
    { "isLastPage", "()Z", (void *)j_isLastPage },
    { "learnWord", "([B)I", (void *)j_learnRecord },
    { "learnWord", "(Ljava/lang/String;Ljava/lang/String;I)I", (void *)j_learnWord },
    { "getCloudParameter", "([BI)I", (void *)j_cloudParam },
    { "getWordData", "([B)V", (void *)j_wordData },
};

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    jclass c = (*env)->FindClass(env, "com/sohu/inputmethod/engine/IMEInterface");
    if (!c || (*env)->RegisterNatives(env, c, methods, sizeof methods / sizeof methods[0]) != 0) return JNI_ERR;
    return JNI_VERSION_1_6;
}
