#version 300 es
precision highp float;
precision highp int;
uniform sampler2D u_Texture;
uniform float exposureTime;
uniform vec4 skyColor;
in vec2 v_TexCoordinate;
in float v_Altitude;
out vec4 fragColor;

// The landscape is lit by the sky's average colour.
void main() {
    vec4 c = texture(u_Texture, v_TexCoordinate);
    vec3 light = clamp(skyColor.rgb * exposureTime + vec3(0.02), 0.0, 1.0);
    fragColor = vec4(c.rgb * light, c.a);
}
