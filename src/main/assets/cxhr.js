// CXHR: an XMLHttpRequest look-alike whose requests the native side sends. The native side
// answers with nXMLHTTPRequestListener.onresponse(id, code, status, headers, data) or
// onerror(id, code, message).
if (!window.CXHR) (function () {
    var pending = {}, lastId = 0;

    function CXHR() {
        this.readyState = 0;
        this.status = 0;
        this.statusText = '';
        this.responseText = '';
        this.requestHeaders = {};
        this.responseHeaders = {};
    }
    CXHR.prototype.open = function (method, url) {
        var link = document.createElement('a');
        link.href = url;
        this.method = method;
        this.url = link.href;
        this.readyState = 1;
    };
    CXHR.prototype.setRequestHeader = function (name, value) {
        this.requestHeaders[name] = value;
    };
    CXHR.prototype.getResponseHeader = function (name) {
        for (var key in this.responseHeaders) {
            if (key.toLowerCase() === name.toLowerCase()) return this.responseHeaders[key];
        }
        return null;
    };
    CXHR.prototype.send = function (data) {
        this.id = String(++lastId);
        pending[this.id] = this;
        nXMLHTTPRequestNative.send({id: this.id, method: this.method, url: this.url,
            headers: JSON.stringify(this.requestHeaders), data: data == null ? '' : String(data)});
    };
    CXHR.prototype.abort = function () {
        delete pending[this.id];
        nXMLHTTPRequestNative.abort(this.id);
    };

    function finish(id, status, statusText, text, headers, handler) {
        var xhr = pending[id];
        if (!xhr) return;
        delete pending[id];
        xhr.readyState = 4;
        xhr.status = status;
        xhr.statusText = statusText;
        xhr.responseText = text;
        xhr.responseHeaders = headers;
        if (xhr.onreadystatechange) xhr.onreadystatechange();
        if (xhr[handler]) xhr[handler]();
    }

    window.nXMLHTTPRequestListener = {
        onresponse: function (id, code, status, headers, data) {
            finish(id, parseInt(code, 10), status, data, headers ? JSON.parse(headers) : {}, 'onload');
        },
        onerror: function (id, code, message) {
            finish(id, parseInt(code, 10) || 0, 'ERROR', message, {}, 'onerror');
        }
    };
    window.CXHR = CXHR;
})();
