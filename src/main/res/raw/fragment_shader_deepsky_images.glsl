#version 300 es
precision highp float;
precision highp int;
uniform sampler2D u_Texture;
uniform float u_exposureTime;
in vec2 v_TexCoordinate;
out vec4 fragColor;

// Exposure tone curve: brightness times exposure, saturating at 1.
vec3 expose(vec3 c, float exposure) {
    return vec3(1.0) - exp(-c * exposure);
}

void main() {
    vec4 c = texture(u_Texture, v_TexCoordinate);
    vec3 e = expose(c.rgb, u_exposureTime);
    fragColor = vec4(e, max(e.r, max(e.g, e.b)));
}
