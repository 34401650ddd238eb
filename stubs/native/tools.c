/*
 * Stand-in for the native chart library "tools" (libtools.so) behind
 * eu.eldenia.data.map.bathimetry.Charting, which is not served here. Built by the Maven build.
 *
 * Each chart (ids 0..3) grids the depths it is given into 5 m cells around its first sample, a
 * cell holding the average of its depths. setGridSize sets the deepest depth a chart takes, in
 * centimetres (<= 0: any). getPolygonData returns the depth bands as polygons (outer ring, then its
 * holes; kind = the band's ARGB colour, light for shallow to dark for deep) and getIsobathData the
 * lines where the depth crosses from one band to the next, through the callback's
 * addPoints(float[] latLng, int count, int kind, int part): count floats as latitude/longitude
 * pairs; part 1 = more points of this ring or line follow, 2 = the ring is done and more rings of
 * the polygon follow, 0 = the polygon or line is done. The bands are a round number of units
 * (1, 2, 5, 10, 20 ...; a unit is the scale argument in metres) deep, at most 10 of them.
 * addSonarData puts a depth at the last position given by addLocation and hands the sample to the
 * recorder's addBathimetryData; alterChart puts a depth at the position given with it.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdlib.h>

#define CHARTS 4
#define CELL 5.0
#define M_PER_DEG 111195.0

typedef struct { int x, y; double sum; int n; } Cell;
typedef struct {
    int origin; double lat0, lng0, mx;   /* mx: metres per degree of longitude at lat0 */
    Cell *cells; int cap, used;
    int maxDepthCm;
    int located; double lat, lng; float accuracy;
} Chart;

typedef struct { int x, y, dx, dy, next, used; } Edge;
typedef struct { Edge *e; int n, cap; int *head, *hx, *hy, hcap; } Edges;
typedef struct { int *p; int n, cap; } Ints;
typedef struct { Ints pts; double area; int outer; } Ring;

typedef struct {
    JNIEnv *env; jobject cb; jmethodID m; jfloatArray buf; float *tmp; int cap; Chart *c; int failed;
} Out;

static Chart charts[CHARTS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static unsigned hash(int x, int y) { return (unsigned) x * 73856093u ^ (unsigned) y * 19349663u; }

static void push(Ints *a, int v) {
    if (a->n == a->cap) { a->cap = a->cap ? a->cap * 2 : 64; a->p = realloc(a->p, sizeof(int) * a->cap); }
    a->p[a->n++] = v;
}

/* ---- grid ---- */

static Cell *cell(Chart *c, int x, int y, int create) {
    if (create && (c->used + 1) * 2 > c->cap) {
        Cell *old = c->cells; int oldCap = c->cap;
        c->cap = oldCap ? oldCap * 2 : 1024;
        c->cells = calloc(c->cap, sizeof(Cell));
        c->used = 0;
        for (int i = 0; i < oldCap; i++) if (old[i].n) { *cell(c, old[i].x, old[i].y, 1) = old[i]; }
        free(old);
    }
    if (!c->cap) return NULL;
    for (unsigned i = hash(x, y) & (c->cap - 1);; i = (i + 1) & (c->cap - 1)) {
        Cell *s = &c->cells[i];
        if (s->n && s->x == x && s->y == y) return s;
        if (!s->n) {
            if (!create) return NULL;
            s->x = x; s->y = y; c->used++;
            return s;
        }
    }
}

static double depthAt(Chart *c, int x, int y) {
    Cell *s = cell(c, x, y, 0);
    return s ? s->sum / s->n : NAN;
}

static void toCell(Chart *c, double lat, double lng, int *x, int *y) {
    *x = (int) floor((lng - c->lng0) * c->mx / CELL);
    *y = (int) floor((lat - c->lat0) * M_PER_DEG / CELL);
}

static int addDepth(Chart *c, double lat, double lng, float depth) {
    if (!(depth > 0) || isinf(depth) || (c->maxDepthCm > 0 && depth * 100 > c->maxDepthCm)) return 0;
    if (!c->origin) {
        c->origin = 1; c->lat0 = lat; c->lng0 = lng; c->mx = M_PER_DEG * cos(lat * M_PI / 180);
    }
    int x, y;
    toCell(c, lat, lng, &x, &y);
    Cell *s = cell(c, x, y, 1);
    if (!s->n) s->sum = 0;
    s->sum += depth; s->n++;
    return 1;
}

/* ---- edges between cells, traced into rings and lines ---- */

static void addEdge(Edges *E, int x, int y, int dx, int dy) {
    if (E->n == E->cap) { E->cap = E->cap ? E->cap * 2 : 256; E->e = realloc(E->e, sizeof(Edge) * E->cap); }
    E->e[E->n++] = (Edge) {x, y, dx, dy, -1, 0};
}

static int slot(Edges *E, int x, int y) {
    for (unsigned i = hash(x, y) & (E->hcap - 1);; i = (i + 1) & (E->hcap - 1))
        if (E->head[i] < 0 || (E->hx[i] == x && E->hy[i] == y)) return (int) i;
}

static void indexEdges(Edges *E) {
    for (E->hcap = 16; E->hcap < E->n * 2 + 2; E->hcap *= 2) {}
    E->head = malloc(sizeof(int) * E->hcap); E->hx = malloc(sizeof(int) * E->hcap); E->hy = malloc(sizeof(int) * E->hcap);
    for (int i = 0; i < E->hcap; i++) E->head[i] = -1;
    for (int i = 0; i < E->n; i++) {
        int s = slot(E, E->e[i].x, E->e[i].y);
        E->hx[s] = E->e[i].x; E->hy[s] = E->e[i].y;
        E->e[i].next = E->head[s]; E->head[s] = i;
    }
}

static void freeEdges(Edges *E) { free(E->e); free(E->head); free(E->hx); free(E->hy); }

/* The edge leaving (x, y) after one heading (dx, dy): of the unused ones and the first edge of the
 * trace, the one turning left before going straight before turning right, so that cells touching
 * only at a corner stay apart. */
static int nextEdge(Edges *E, int x, int y, int dx, int dy, int first) {
    int best = -1, bestTurn = 3;
    for (int i = E->head[slot(E, x, y)]; i >= 0; i = E->e[i].next) {
        Edge *e = &E->e[i];
        int turn = e->dx == -dy && e->dy == dx ? 0 : e->dx == dx && e->dy == dy ? 1 : 2;
        if ((!e->used || i == first) && turn < bestTurn) { best = i; bestTurn = turn; }
    }
    return best;
}

/* Follows edges from edge i; keeps the corners (and the ends of an open line). */
static Ints trace(Edges *E, int i, int closed) {
    Ints pts = {0};
    Edge *first = &E->e[i], *e = first, *prev = NULL;
    for (;;) {
        e->used = 1;
        if (!prev || prev->dx != e->dx || prev->dy != e->dy) { push(&pts, e->x); push(&pts, e->y); }
        int n = nextEdge(E, e->x + e->dx, e->y + e->dy, e->dx, e->dy, i);
        prev = e;
        if (n < 0 || n == i) break;
        e = &E->e[n];
    }
    if (closed && pts.n > 2 && prev->dx == first->dx && prev->dy == first->dy) {
        for (int k = 2; k < pts.n; k++) pts.p[k - 2] = pts.p[k];
        pts.n -= 2;
    }
    push(&pts, prev->x + prev->dx); push(&pts, prev->y + prev->dy);
    if (closed) pts.n -= 2;   /* a ring's last corner is its first */
    return pts;
}

/* Edge of cell (x, y) on the side towards (x + sx, y + sy), with the cell on its left. */
static void cellSide(Edges *E, int x, int y, int sx, int sy) {
    if (sy < 0) addEdge(E, x, y, 1, 0);
    else if (sx > 0) addEdge(E, x + 1, y, 0, 1);
    else if (sy > 0) addEdge(E, x + 1, y + 1, -1, 0);
    else addEdge(E, x, y + 1, 0, -1);
}

static const int SIDES[4][2] = {{0, -1}, {1, 0}, {0, 1}, {-1, 0}};

static double ringArea(Ints *r) {
    double a = 0;
    for (int i = 0, j = r->n - 2; i < r->n; j = i, i += 2) a += (double) r->p[j] * r->p[i + 1] - (double) r->p[i] * r->p[j + 1];
    return a / 2;
}

static int inside(Ints *r, double x, double y) {
    int in = 0;
    for (int i = 0, j = r->n - 2; i < r->n; j = i, i += 2) {
        double xi = r->p[i], yi = r->p[i + 1], xj = r->p[j], yj = r->p[j + 1];
        if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) in = !in;
    }
    return in;
}

/* ---- output to the Java callback ---- */

static void flush(Out *o, int count, int kind, int part) {
    if (o->failed) return;
    (*o->env)->SetFloatArrayRegion(o->env, o->buf, 0, count, o->tmp);
    (*o->env)->CallVoidMethod(o->env, o->cb, o->m, o->buf, count, kind, part);
    if ((*o->env)->ExceptionCheck(o->env)) o->failed = 1;
}

static void emit(Out *o, Ints *pts, int kind, int lastPart) {
    int k = 0;
    for (int i = 0; i < pts->n; i += 2) {
        o->tmp[k++] = (float) (o->c->lat0 + pts->p[i + 1] * CELL / M_PER_DEG);
        o->tmp[k++] = (float) (o->c->lng0 + pts->p[i] * CELL / o->c->mx);
        if (k == o->cap && i + 2 < pts->n) { flush(o, k, kind, 1); k = 0; }
    }
    flush(o, k, kind, lastPart);
}

static int openOut(Out *o, JNIEnv *env, jobject cb, jfloatArray buf, Chart *c) {
    *o = (Out) {env, cb, NULL, buf, NULL, (*env)->GetArrayLength(env, buf) / 2 * 2, c, 0};
    o->m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, cb), "addPoints", "([FIII)V");
    if (!o->m || o->cap < 2 || !c->origin) return 0;
    o->tmp = malloc(sizeof(float) * o->cap);
    return 1;
}

/* Band depth in metres: a round number of units giving at most 10 bands down to the deepest cell. */
static double bandStep(Chart *c, float scale, int *bands) {
    double deepest = 0, unit = scale > 0 ? scale : 1, step = 1;
    for (int i = 0; i < c->cap; i++) if (c->cells[i].n && c->cells[i].sum / c->cells[i].n > deepest) deepest = c->cells[i].sum / c->cells[i].n;
    for (int k = 0; deepest / unit / step >= 10; k++) step *= k % 3 == 1 ? 2.5 : 2;
    *bands = (int) floor(deepest / (step * unit)) + 1;
    return step * unit;
}

static Chart *chart(jint id) { return id >= 0 && id < CHARTS ? &charts[id] : NULL; }

JNIEXPORT void JNICALL Java_eu_eldenia_data_map_bathimetry_Charting_getPolygonData(
        JNIEnv *env, jclass cls, jint id, jfloat scale, jfloatArray buf, jobject cb) {
    Chart *c = chart(id);
    Out o;
    if (!c) return;
    pthread_mutex_lock(&lock);
    if (openOut(&o, env, cb, buf, c)) {
        int bands;
        double step = bandStep(c, scale, &bands);
        for (int b = 0; b < bands && !o.failed; b++) {
            Edges E = {0};
            for (int i = 0; i < c->cap; i++) {
                Cell *s = &c->cells[i];
                if (!s->n || (int) floor(s->sum / s->n / step) != b) continue;
                for (int k = 0; k < 4; k++) {
                    double d = depthAt(c, s->x + SIDES[k][0], s->y + SIDES[k][1]);
                    if (isnan(d) || (int) floor(d / step) != b) cellSide(&E, s->x, s->y, SIDES[k][0], SIDES[k][1]);
                }
            }
            if (!E.n) continue;
            indexEdges(&E);
            Ring *rings = NULL; int nr = 0;
            for (int i = 0; i < E.n; i++) {
                if (E.e[i].used) continue;
                rings = realloc(rings, sizeof(Ring) * (nr + 1));
                rings[nr].pts = trace(&E, i, 1);
                rings[nr].area = ringArea(&rings[nr].pts);
                rings[nr].outer = -1;
                nr++;
            }
            for (int h = 0; h < nr; h++) {   /* a hole belongs to the smallest outer ring around it */
                if (rings[h].area > 0) continue;
                int *p = rings[h].pts.p, dx = (p[2] > p[0]) - (p[2] < p[0]), dy = (p[3] > p[1]) - (p[3] < p[1]);
                double x = (p[0] + p[2]) / 2.0 + dy * 0.25, y = (p[1] + p[3]) / 2.0 - dx * 0.25;
                for (int r = 0; r < nr; r++)
                    if (rings[r].area > 0 && inside(&rings[r].pts, x, y)
                            && (rings[h].outer < 0 || rings[r].area < rings[rings[h].outer].area)) rings[h].outer = r;
            }
            double t = bands > 1 ? (double) b / (bands - 1) : 0;
            jint color = (jint) (0xA0000000u | (unsigned) (179 - 178 * t) << 16 | (unsigned) (229 - 187 * t) << 8 | (unsigned) (252 - 145 * t));
            for (int r = 0; r < nr; r++) {
                if (rings[r].area <= 0) continue;
                int holes = 0;
                for (int h = 0; h < nr; h++) holes += rings[h].outer == r;
                emit(&o, &rings[r].pts, color, holes ? 2 : 0);
                for (int h = 0; h < nr; h++) if (rings[h].outer == r) emit(&o, &rings[h].pts, color, --holes ? 2 : 0);
            }
            for (int r = 0; r < nr; r++) free(rings[r].pts.p);
            free(rings);
            freeEdges(&E);
        }
        free(o.tmp);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_eu_eldenia_data_map_bathimetry_Charting_getIsobathData(
        JNIEnv *env, jclass cls, jint id, jfloat scale, jfloatArray buf, jobject cb) {
    Chart *c = chart(id);
    Out o;
    if (!c) return;
    pthread_mutex_lock(&lock);
    if (openOut(&o, env, cb, buf, c)) {
        int bands;
        double step = bandStep(c, scale, &bands);
        for (int b = 1; b < bands && !o.failed; b++) {
            double level = b * step;
            Edges E = {0}, R = {0};
            for (int i = 0; i < c->cap; i++) {
                Cell *s = &c->cells[i];
                if (!s->n || s->sum / s->n < level) continue;
                for (int k = 0; k < 4; k++) {
                    double d = depthAt(c, s->x + SIDES[k][0], s->y + SIDES[k][1]);
                    if (d < level) cellSide(&E, s->x, s->y, SIDES[k][0], SIDES[k][1]);
                }
            }
            if (!E.n) continue;
            for (int i = 0; i < E.n; i++) addEdge(&R, E.e[i].x + E.e[i].dx, E.e[i].y + E.e[i].dy, -E.e[i].dx, -E.e[i].dy);
            indexEdges(&E);
            indexEdges(&R);
            for (int pass = 0; pass < 2; pass++) {   /* open lines from their starts, then closed ones */
                for (int i = 0; i < E.n; i++) {
                    if (E.e[i].used || (pass == 0 && R.head[slot(&R, E.e[i].x, E.e[i].y)] >= 0)) continue;
                    Ints pts = trace(&E, i, pass);
                    if (pass) { push(&pts, pts.p[0]); push(&pts, pts.p[1]); }
                    emit(&o, &pts, (jint) lround(level * 100), 0);
                    free(pts.p);
                }
            }
            freeEdges(&E);
            freeEdges(&R);
        }
        free(o.tmp);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jdouble JNICALL Java_eu_eldenia_data_map_bathimetry_Charting_evaluateDepth(
        JNIEnv *env, jclass cls, jint id, jdouble lat, jdouble lng) {
    Chart *c = chart(id);
    double depth = NAN;
    int x, y;
    pthread_mutex_lock(&lock);
    if (c && c->origin) {
        toCell(c, lat, lng, &x, &y);
        depth = depthAt(c, x, y);
    }
    pthread_mutex_unlock(&lock);
    return depth;
}

JNIEXPORT jboolean JNICALL Java_eu_eldenia_data_map_bathimetry_Charting_addLocation(
        JNIEnv *env, jclass cls, jint id, jobject recorder, jlong time, jdouble lat, jdouble lng, jfloat accuracy) {
    Chart *c = chart(id);
    if (!c) return JNI_FALSE;
    pthread_mutex_lock(&lock);
    c->located = 1; c->lat = lat; c->lng = lng; c->accuracy = accuracy;
    pthread_mutex_unlock(&lock);
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_eu_eldenia_data_map_bathimetry_Charting_addSonarData(
        JNIEnv *env, jclass cls, jint id, jobject recorder, jlong time, jfloat depth, jbyte kind,
        jfloat intensity, jboolean enabled) {
    Chart *c = chart(id);
    int added = 0;
    double lat = 0, lng = 0;
    float accuracy = 0;
    if (!c) return JNI_FALSE;
    pthread_mutex_lock(&lock);
    if (c->located) {
        lat = c->lat; lng = c->lng; accuracy = c->accuracy;
        added = addDepth(c, lat, lng, depth);
    }
    pthread_mutex_unlock(&lock);
    if (added && recorder) {
        jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, recorder), "addBathimetryData", "(DDFBFZF)V");
        if (m) (*env)->CallVoidMethod(env, recorder, m, lat, lng, depth, kind, intensity, enabled, accuracy);
        else (*env)->ExceptionClear(env);
    }
    return added ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_eu_eldenia_data_map_bathimetry_Charting_alterChart(
        JNIEnv *env, jclass cls, jint id, jdouble lat, jdouble lng, jfloat depth, jbyte kind,
        jfloat intensity, jboolean enabled) {
    Chart *c = chart(id);
    if (!c) return;
    pthread_mutex_lock(&lock);
    addDepth(c, lat, lng, depth);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_eu_eldenia_data_map_bathimetry_Charting_setGridSize(
        JNIEnv *env, jclass cls, jint id, jint gridSize) {
    Chart *c = chart(id);
    if (!c) return;
    pthread_mutex_lock(&lock);
    c->maxDepthCm = gridSize;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_eu_eldenia_data_map_bathimetry_Charting_clear(JNIEnv *env, jclass cls, jint id) {
    Chart *c = chart(id);
    if (!c) return;
    pthread_mutex_lock(&lock);
    free(c->cells);
    int maxDepthCm = c->maxDepthCm;
    *c = (Chart) {0};
    c->maxDepthCm = maxDepthCm;
    pthread_mutex_unlock(&lock);
}
