#version 300 es
precision highp float;
precision highp int;
layout(location = 0) in vec2 a_Position;
layout(location = 1) in vec2 a_TexCoordinate;
layout(location = 2) in float a_Offset;
layout(location = 3) in float a_Size;
layout(location = 4) in float a_Brightness;
layout(location = 5) in vec3 a_Filter;
uniform mat4 u_MVPMatrix;
uniform mat4 u_MVMatrix;
uniform vec4 screenPosition;
uniform vec2 uScreenDimensions;
uniform float uPixelScale;
uniform float intensity;
uniform float alt;
out vec2 v_TexCoordinate;
out vec3 v_Filter;
out float v_Brightness;

// Lens flare sprites along the line from the light source through the screen centre:
// a_Offset is the place on that line (1 at the source), a_Size the sprite size relative to the
// screen, a_Brightness its strength.
void main() {
    vec2 source = screenPosition.xy;
    vec2 centre = source * a_Offset;
    float aspect = uScreenDimensions.y / max(uScreenDimensions.x, 1.0);
    vec2 corner = a_Position * a_Size * vec2(1.0, 1.0 / max(aspect, 0.001));
    gl_Position = vec4(centre + corner, 0.0, 1.0);
    v_TexCoordinate = a_TexCoordinate;
    v_Filter = a_Filter;
    // The flare fades out as the source sets below the horizon.
    v_Brightness = a_Brightness * intensity * smoothstep(-0.02, 0.02, alt);
}
