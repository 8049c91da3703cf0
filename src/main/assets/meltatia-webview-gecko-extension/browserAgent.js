// The browser agent of GeckoWebView: it connects each page to the Java side over the native port
// "meltatia.browserAgent", runs the scripts that the Java side sends and posts their results back,
// gives the page the pointer input that the Java side asks for, and forwards console messages
// while window._meltatiaConsoleEnabled isn't false.
(function () {
  const page = window.wrappedJSObject;
  const port = browser.runtime.connectNative("meltatia.browserAgent");

  function post(message) {
    port.postMessage(JSON.stringify(message));
  }

  port.onMessage.addListener((message) => {
    if (!message || message.type !== "meltatia.executeJavaScript") {
      return;
    }
    let result;
    try {
      result = page.eval(message.javaScript);
    } catch (error) {
      result = String(error);
    }
    Promise.resolve(result).then((value) => {
      if (message.resultCallbackId != null) {
        post({
          type: "meltatia.webview.javaScriptResult",
          resultCallbackId: message.resultCallbackId,
          result: value === undefined || value === null ? "" : String(value),
        });
      }
    });
  });

  const pointerTypes = ["mouse", "touch", "pen"];

  function dispatch(type, x, y, button, pointerType) {
    const target = document.elementFromPoint(x, y) || document.documentElement;
    const init = {
      bubbles: true,
      cancelable: true,
      composed: true,
      clientX: x,
      clientY: y,
      button: button || 0,
      buttons: type.endsWith("down") ? 1 << (button || 0) : 0,
      pointerType: pointerTypes[pointerType] || "mouse",
      isPrimary: true,
    };
    target.dispatchEvent(new PointerEvent("pointer" + type, init));
    target.dispatchEvent(new MouseEvent("mouse" + type, init));
    return target;
  }

  const pointerInputManager = {
    click(x, y) {
      dispatch("down", x, y, 0, 0);
      const target = dispatch("up", x, y, 0, 0);
      target.dispatchEvent(new MouseEvent("click", { bubbles: true, cancelable: true, clientX: x, clientY: y }));
    },
    pointerDown(x, y, button, pointerType) {
      dispatch("down", x, y, button, pointerType);
    },
    pointerUp(x, y, button, pointerType) {
      dispatch("up", x, y, button, pointerType);
    },
  };
  page._meltatiaInternal = cloneInto({ pointerInputManager }, window, { cloneFunctions: true });

  for (const level of ["log", "info", "warn", "error", "debug"]) {
    const original = page.console[level];
    exportFunction(function (...args) {
      original.apply(page.console, args);
      if (page._meltatiaConsoleEnabled !== false) {
        post({ type: "meltatia.webview.consoleMessageAdded", level, message: args.map(String).join(" ") });
      }
    }, page.console, { defineAs: level });
  }

  port.postMessage("meltatia.webview.gecko.browserAgentReady");
})();
