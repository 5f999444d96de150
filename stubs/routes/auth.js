// Plain stand-in for Firebase Auth's e-mail/password sign-in service:
// identitytoolkit.googleapis.com /v1/accounts:signUp, :signInWithPassword, :lookup, :update
// and securetoken.googleapis.com /v1/token (refresh). Accounts (passwords as salted sha256) and the
// opaque random tokens are kept in .cache/auth.json. A wrong password or unknown user is refused.
'use strict';
const crypto = require('crypto');
const { fail, readJson, sendJson, store } = require('../util');

const db = store('auth.json', { accounts: {}, idTokens: {}, refreshTokens: {} });
const { accounts, idTokens, refreshTokens } = db.data; // accounts by localId; tokens -> localId
const LIFETIME = 3600;

// Google's error shape for this API: {error:{code,message,errors:[{message,domain,reason}]}}.
const error = (message, code = 400) => fail(code, { error: { code, message, errors: [{ message, domain: 'global', reason: 'invalid' }] } });
const random = (n) => crypto.randomBytes(n).toString('base64url');
const hash = (salt, password) => crypto.createHash('sha256').update(salt + password).digest('hex');

function byEmail(email) {
  return Object.values(accounts).find((a) => a.email === String(email || '').trim().toLowerCase());
}

function setPassword(account, password) {
  if (!password) throw error('MISSING_PASSWORD');
  if (String(password).length < 6) throw error('WEAK_PASSWORD : Password should be at least 6 characters');
  account.salt = random(12);
  account.passwordHash = hash(account.salt, password);
  account.passwordUpdatedAt = Date.now();
}

function setEmail(account, email) {
  email = String(email || '').trim().toLowerCase();
  if (!/^[^@\s]+@[^@\s]+$/.test(email)) throw error('INVALID_EMAIL');
  const other = byEmail(email);
  if (other && other !== account) throw error('EMAIL_EXISTS');
  account.email = email;
}

// A new id token; a new refresh token too unless one is given (a refresh keeps its own).
function issueTokens(account, refreshToken = random(32)) {
  const idToken = random(32);
  for (const [t, v] of Object.entries(idTokens)) if (v.expires < Date.now()) delete idTokens[t];
  idTokens[idToken] = { localId: account.localId, expires: Date.now() + LIFETIME * 1000 };
  refreshTokens[refreshToken] = account.localId;
  db.save();
  return { idToken, refreshToken, expiresIn: String(LIFETIME) };
}

function accountFor(idToken) {
  const t = idTokens[idToken];
  if (!t || !accounts[t.localId]) throw error('INVALID_ID_TOKEN');
  if (t.expires < Date.now()) throw error('TOKEN_EXPIRED');
  return accounts[t.localId];
}

const userInfo = (a) => ({
  localId: a.localId,
  email: a.email,
  displayName: a.displayName,
  emailVerified: Boolean(a.emailVerified),
  passwordUpdatedAt: a.passwordUpdatedAt,
  providerUserInfo: [{ providerId: 'password', email: a.email, federatedId: a.email, rawId: a.email }],
  createdAt: String(a.createdAt),
  lastLoginAt: String(a.lastLoginAt || a.createdAt),
});

const actions = {
  signUp(body) {
    const account = { localId: random(21), createdAt: Date.now() };
    setEmail(account, body.email);
    setPassword(account, body.password);
    if (body.displayName) account.displayName = body.displayName;
    accounts[account.localId] = account;
    return { kind: 'identitytoolkit#SignupNewUserResponse', email: account.email, localId: account.localId, ...issueTokens(account) };
  },
  signInWithPassword(body) {
    const account = byEmail(body.email);
    if (!body.password) throw error('MISSING_PASSWORD');
    if (!account || account.passwordHash !== hash(account.salt, body.password)) throw error('INVALID_LOGIN_CREDENTIALS');
    account.lastLoginAt = Date.now();
    return {
      kind: 'identitytoolkit#VerifyPasswordResponse', localId: account.localId, email: account.email,
      displayName: account.displayName || '', registered: true, ...issueTokens(account),
    };
  },
  lookup(body) {
    return { kind: 'identitytoolkit#GetAccountInfoResponse', users: [userInfo(accountFor(body.idToken))] };
  },
  update(body) {
    const account = accountFor(body.idToken);
    const copy = { ...account };
    if (body.email !== undefined) setEmail(copy, body.email);
    if (body.password !== undefined) setPassword(copy, body.password);
    if (body.displayName !== undefined) copy.displayName = body.displayName;
    Object.assign(account, copy);
    db.save();
    const out = { kind: 'identitytoolkit#SetAccountInfoResponse', localId: account.localId, email: account.email, displayName: account.displayName };
    return body.returnSecureToken ? { ...out, ...issueTokens(account) } : out;
  },
};

async function accountsRoute(req, res, url) {
  const action = url.pathname.slice('/v1/accounts:'.length);
  if (req.method !== 'POST' || !Object.hasOwn(actions, action)) throw error(`Unknown method accounts:${action}`, 404);
  sendJson(res, 200, actions[action](await readJson(req, error)));
}

async function tokenRoute(req, res, url) {
  const body = { ...Object.fromEntries(url.searchParams), ...(await readJson(req, error)) };
  if (body.grant_type !== 'refresh_token') throw error('INVALID_GRANT_TYPE');
  const localId = refreshTokens[body.refresh_token];
  if (!localId || !accounts[localId]) throw error('INVALID_REFRESH_TOKEN');
  const t = issueTokens(accounts[localId], body.refresh_token);
  sendJson(res, 200, {
    access_token: t.idToken, expires_in: t.expiresIn, token_type: 'Bearer', refresh_token: t.refreshToken,
    id_token: t.idToken, user_id: localId, project_id: 'stub',
  });
}

module.exports = {
  routes: [
    { hosts: ['identitytoolkit.googleapis.com'], match: (p) => p.startsWith('/v1/accounts:'), handle: accountsRoute },
    { hosts: ['securetoken.googleapis.com'], match: (p) => p === '/v1/token', handle: tokenRoute },
  ],
};
