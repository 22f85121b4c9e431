"""Stand-in for the exam server that the app talks to, which can't be had here.

Usage: python3 stubs/exam_server.py PORT LOGFILE LIFETIME_SECONDS

Listens on 127.0.0.1:PORT (the app reaches it through the JVM proxy setting, so a request
path may be an absolute URI), logs one line per request to LOGFILE and stops by itself after
LIFETIME_SECONDS. Every reply is computed from exam_data.json beside this file and from the
exam records posted to androidExamInfo_addTestResult (kept in memory while it runs).
"""
import json
import os
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "exam_data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
USERS = DATA["users"]
COURSES = {c["id"]: c for c in DATA["courses"]}
MEDIA = {m["id"]: m for m in DATA["courseMedia"]}
QUESTIONS = {q["id"]: q for q in DATA["questions"]}
PAPERS = {p["id"]: p for p in DATA["papers"]}
RECORDS = list(DATA["examInfos"])
LOCK = threading.Lock()
LOG = None


def records():
    with LOCK:
        return list(RECORDS)


def details(r):
    # (question, detail) pairs of a record whose question is known
    return [(QUESTIONS[d["question"]["id"]], d) for d in r.get("examDetails") or []
            if d.get("question", {}).get("id") in QUESTIONS]


def user_records(q):
    uid = q.get("userid", "")
    return [r for r in records() if r["user"].get("loginName") == uid]


def page(items, q):
    num, size = int(q.get("pageNum", 1)), int(q.get("pageSize", 10))
    return items[(num - 1) * size:num * size]


def question_ard(qu, uanswer=None):
    o = {k: v for k, v in qu.items() if k != "courseMediaId"}
    o["courseMediaName"] = MEDIA[qu["courseMediaId"]]["name"]
    if uanswer is not None:
        o["uanswer"] = uanswer
    return o


def counts(pairs):
    # (right, error, null) of detail pairs
    f = [d.get("ifright") for _, d in pairs]
    return f.count("1"), f.count("0"), f.count("-1")


def course_media(q):
    return [m for m in DATA["courseMedia"] if m["courseId"] == int(q.get("courseid", 0))]


def rate(pairs):
    right, error, _ = counts(pairs)
    if right + error == 0:
        return None
    return ("%.4f" % (right / (right + error))).rstrip("0").rstrip(".")


def media_pairs(recs, m):
    return [(qu, d) for r in recs for qu, d in details(r) if qu["courseMediaId"] == m["id"]]


def paper_list(q, body):
    return page([{"id": p["id"], "name": p["name"], "courseName": COURSES[p["courseId"]]["name"],
                  "begindate": p["begindate"], "enddate": p["enddate"], "score": p["score"],
                  "testtime": p["testtime"], "passscore": p["passscore"],
                  "description": p["description"]} for p in DATA["papers"]], q)


def paper_questions(q, body):
    p = PAPERS.get(int(q.get("id", 0)))
    out = []
    for pq in p["questions"] if p else []:
        qu = QUESTIONS[pq["questionId"]]
        o = {"questionId": qu["id"], "courseMediaName": MEDIA[qu["courseMediaId"]]["name"]}
        o.update({k: v for k, v in qu.items() if k not in ("id", "courseMediaId", "description")})
        o["score"] = pq["score"]
        out.append(o)
    return out


def add_test_result(q, body):
    r = json.loads(body.decode("utf-8"))
    with LOCK:
        r["id"] = max([x["id"] for x in RECORDS] + [0]) + 1
        RECORDS.append(r)
    return {"id": r["id"]}


def exam_result_list(q, body):
    out = []
    for r in user_records(q):
        p = PAPERS.get(r["paper"]["id"], {})
        out.append({"examInfoId": r["id"], "paperId": r["paper"]["id"], "paperName": p.get("name"),
                    "passscore": p.get("passscore"), "score": r.get("score"),
                    "ifpass": r.get("ifpass"), "credit": r.get("credit")})
    return out


def exam_result_analyse_list(q, body):
    out = []
    for r in user_records(q):
        right, error, null = counts(details(r))
        out.append({"paperName": PAPERS.get(r["paper"]["id"], {}).get("name"),
                    "rightNum": right, "errorNum": error, "nullNum": null})
    return out


def exam_info_error_list(q, body):
    return page([{"id": r["id"], "name": PAPERS.get(r["paper"]["id"], {}).get("name"),
                  "errorNum": counts(details(r))[1]} for r in user_records(q)], q)


def error_question_list(q, body):
    rid = int(q.get("examInfoId", 0))
    return [question_ard(qu, d.get("uanswer")) for r in user_records(q) if r["id"] == rid
            for qu, d in details(r) if d.get("ifright") == "0"]


def media_list(q, body):
    return page([{"id": m["id"], "name": m["name"], "courseName": COURSES[m["courseId"]]["name"]}
                 for m in DATA["courseMedia"]], q)


def media_questions(q, body):
    mid = int(q.get("id", 0))
    return [question_ard(qu) for qu in DATA["questions"] if qu["courseMediaId"] == mid]


def questions_by_ids(q, body):
    ids = set(json.loads(q.get("questionIds", "[]")))
    return [question_ard(QUESTIONS[i]) for i in sorted(ids) if i in QUESTIONS]


def examed_paper_list(q, body):
    recs = records()
    out = []
    for p in DATA["papers"]:
        users = {r["user"].get("loginName") for r in recs if r["paper"]["id"] == p["id"]}
        if users:
            out.append({"id": p["id"], "name": p["name"], "examedNum": len(users)})
    return page(out, q)


def cloud_error_list(q, body):
    pid = int(q.get("paperId", 0))
    pairs = [x for r in records() if r["paper"]["id"] == pid for x in details(r)]
    out = []
    for pq in PAPERS[pid]["questions"] if pid in PAPERS else []:
        right, error, _ = counts([x for x in pairs if x[0]["id"] == pq["questionId"]])
        if error:
            out.append({"id": pq["questionId"], "questionName": QUESTIONS[pq["questionId"]]["qcontent"],
                        "rightNum": right, "errorNum": error})
    return out


def cloud_error_detail(q, body):
    qu = QUESTIONS.get(int(q.get("questionId", 0)))
    if not qu:
        return None
    given = [d.get("uanswer") or "" for r in records() for x, d in details(r) if x["id"] == qu["id"]]
    return {"question": {k: v for k, v in qu.items() if k not in ("courseMediaId", "questionTypeName")},
            "sections": [{"name": a, "num": given.count(a)} for a in sorted(set(given))]}


def course_simple_list(q, body):
    return [{"courseId": c["id"], "courseName": c["name"]} for c in DATA["courses"]]


def right_rate(q, body):
    recs = records()
    return [[str(m["id"]), m["name"], rate(media_pairs(recs, m)) or "0"] for m in course_media(q)]


def right_rate_by_user(q, body):
    recs = user_records(q)
    return [[str(m["id"]), m["name"], rate(media_pairs(recs, m))] for m in course_media(q)]


def atlas_state(pairs):
    right, error, _ = counts(pairs)
    if right + error == 0:
        return "u"
    return "p" if error == 0 else "f" if right == 0 else "l"


def knowledge_atlas(q, body):
    recs = records()
    media = course_media(q)
    users = page(USERS, q)
    status = []
    for u in users:
        mine = [r for r in recs if r["user"].get("loginName") == u["loginName"]]
        status.append([atlas_state(media_pairs(mine, m)) for m in media])
    return {"courseid": int(q.get("courseid", 0)), "coursemedia": [m["name"] for m in media],
            "totalUsers": len(USERS), "pageSize": int(q.get("pageSize", 10)),
            "users": [u["name"] for u in users], "status": status}


ACTIONS = {
    "android_paperList": paper_list,
    "android_getAllQuestion": paper_questions,
    "androidExamInfo_addTestResult": add_test_result,
    "androidExamInfo_examResultList": exam_result_list,
    "androidExamInfo_examResultAnalyseList": exam_result_analyse_list,
    "androidExamInfo_examInfoErrorList": exam_info_error_list,
    "androidExamInfo_errorQuestionList": error_question_list,
    "androidMedia_list": media_list,
    "androidMedia_getAllQuestion": media_questions,
    "androidQuestion_getAllQuestion": questions_by_ids,
    "androidExamInfo_examedPaperList": examed_paper_list,
    "androidExamDetail_cloudErrorList": cloud_error_list,
    "androidExamDetail_cloudErrorDetail": cloud_error_detail,
    "androidExamInfo_courseSimpleList": course_simple_list,
    "androidExamInfo_getRightRate": right_rate,
    "androidExamInfo_getRightRateByUserId": right_rate_by_user,
    "androidExamInfo_getKnowLedgeAtlas": knowledge_atlas,
}


class Handler(BaseHTTPRequestHandler):
    def handle_any(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        url = urlsplit(self.path)
        action = url.path.rsplit("/", 1)[-1]
        if action.endswith(".action"):
            action = action[:-len(".action")]
        fn = ACTIONS.get(action)
        if not url.path.startswith("/fe/"):
            fn = None
        status, reply = 404, {"error": "unknown action"}
        if fn:
            try:
                q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
                status, reply = 200, fn(q, body)
            except Exception as e:
                status, reply = 500, {"error": repr(e)}
        out = json.dumps(reply, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(out)))
        self.end_headers()
        self.wfile.write(out)
        log("%s %s %d" % (self.command, self.path, status))

    do_GET = do_POST = handle_any

    def log_message(self, *args):
        pass


def log(line):
    with LOCK:
        LOG.write("%s %s\n" % (time.strftime("%Y-%m-%d %H:%M:%S"), line))
        LOG.flush()


if __name__ == "__main__":
    port, logfile, lifetime = int(sys.argv[1]), sys.argv[2], float(sys.argv[3])
    LOG = open(logfile, "a", encoding="utf-8")
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.daemon_threads = True
    threading.Timer(lifetime, server.shutdown).start()
    log("listening on 127.0.0.1:%d for %g s" % (port, lifetime))
    server.serve_forever()
    server.server_close()
    log("stopped")
